/*
 * Stand-in for the UI framework's Android renderer of a text entry, the view that
 * sylarex.AdvEntryRenderer and sylarex.EntryFieldRenderer extend: a FrameLayout with the three
 * view constructors they call.
 */
package crc643f46942d9dd1fff9;

public class EntryRenderer
	extends android.widget.FrameLayout
{
	public EntryRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
	}

	public EntryRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
	}

	public EntryRenderer (android.content.Context context)
	{
		super (context);
	}
}
