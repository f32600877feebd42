/*
 * The icon resource id and the label are set by the constructor in public fields; the label is
 * shown as given, not parsed.
 */
package media;

/**
 * One cell of the slide-duration list: its icon and its label, e.g. "2 Sec".
 */
public class DurationItem {
    public int iconRes;
    public String label;

    public DurationItem(int iconRes, String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }
}
