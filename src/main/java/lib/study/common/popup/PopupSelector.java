/*
 * A popup list of texts; the picked text goes to OnPopupItemSelected.
 */
package lib.study.common.popup;

public class PopupSelector {

    public interface OnPopupItemSelected {
        void onItemSelected(String item);
    }
}
