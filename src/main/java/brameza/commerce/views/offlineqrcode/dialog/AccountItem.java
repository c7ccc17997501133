/*
 * Immutable row data for AccountSelectDialog: the account's name, icon URL and description, and
 * whether its radio button shows as checked. The fields are package-private so the dialog's
 * adapter reads them directly.
 */
package brameza.commerce.views.offlineqrcode.dialog;

public class AccountItem {
    final String name;
    final String iconUrl;
    final String desc;
    final boolean selected;

    public AccountItem(String name, String iconUrl, String desc, boolean selected) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.desc = desc;
        this.selected = selected;
    }
}
