// Stand-in for the support library's ActionBar (no registry serves these names): hands on to
// the framework action bar, when the window has one.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the up arrow. */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (bar != null) bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Title. */
    public void setTitle(CharSequence title) {
        if (bar != null) bar.setTitle(title);
    }

    /** Subtitle. */
    public void setSubtitle(CharSequence subtitle) {
        if (bar != null) bar.setSubtitle(subtitle);
    }

    /** Subtitle from a string resource. */
    public void setSubtitle(int subtitleRes) {
        if (bar != null) bar.setSubtitle(subtitleRes);
    }

    /** Shows the bar. */
    public void show() {
        if (bar != null) bar.show();
    }
}
