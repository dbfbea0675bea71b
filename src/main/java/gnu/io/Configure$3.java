/*
 * Toggles the enclosing Configure's cb checkboxes when an action fires.
 */
package gnu.io;

class Configure$3 implements java.awt.event.ActionListener {
    private final /* synthetic */ Configure this$0;
    private final /* synthetic */ java.awt.Frame val$f;
    
    Configure$3(final Configure $that, final java.awt.Frame val$f) {
        this.this$0 = $that;
        this.val$f = val$f;
    }
    
    @Override
    public void actionPerformed(final java.awt.event.ActionEvent ae) {
        // The count is read from the action command after its first two characters. For example,
        // "xx3" flips cb[0] through cb[2], and a non-numeric tail throws NumberFormatException.
        final int i = Integer.parseInt(ae.getActionCommand().substring(2));
        for (int j = 0; j < i; ++j) {
            this.this$0.cb[j].setState(!this.this$0.cb[j].getState());
            this.val$f.setVisible(true);
        }
    }
}
