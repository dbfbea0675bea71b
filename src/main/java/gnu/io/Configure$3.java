/*
 * Toggles the enclosing Configure's cb checkboxes when an action fires.
 */
package gnu.io;

class Configure$3 implements java.awt.event.ActionListener {
    private final /* synthetic */ Configure configure;
    private final /* synthetic */ java.awt.Frame frame;
    
    Configure$3(final Configure configure, final java.awt.Frame frame) {
        this.configure = configure;
        this.frame = frame;
    }
    
    @Override
    public void actionPerformed(final java.awt.event.ActionEvent ae) {
        // The count is read from the action command after its first two characters. For example,
        // "xx3" flips cb[0] through cb[2], and a non-numeric tail throws NumberFormatException.
        final int i = Integer.parseInt(ae.getActionCommand().substring(2));
        for (int j = 0; j < i; ++j) {
            this.configure.cb[j].setState(!this.configure.cb[j].getState());
            this.frame.setVisible(true);
        }
    }
}
