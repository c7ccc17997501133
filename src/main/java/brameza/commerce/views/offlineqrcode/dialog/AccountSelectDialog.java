/*
 * A list dialog of payment accounts, where each AccountItem becomes a row with name, description,
 * checked state and an icon that Glide loads. A tap records the row's position, calls the listener
 * and closes the dialog; the caller then reads getSelectedIndex. The checked state comes only from
 * the items passed in, and a tap does not move the radio button.
 */
package brameza.commerce.views.offlineqrcode.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import brameza.commerce.R;

public class AccountSelectDialog extends Dialog {
    public interface OnSelectListener {
        void onSelect();
    }

    @BindView(R.id.dialog_title)
    TextView title;
    @BindView(R.id.account_list)
    ListView accountList;
    /**
     * Stays 0 until a row is tapped, so a read before any selection reports the first row.
     */
    private int selectedIndex;
    /**
     * Must be set before the user can tap, because a tap calls it without a null check.
     */
    private OnSelectListener listener;

    public AccountSelectDialog(Context context, int themeResId, List<AccountItem> items) {
        super(context, themeResId);
        // Content and binding happen in the constructor, so the title setters and the list work
        // right after construction.
        setContentView(R.layout.dialog_account_select);
        ButterKnife.bind(this);
        accountList.setAdapter(new ArrayAdapter<AccountItem>(context, R.layout.item_account, items) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are recycled, and every view is set again below so nothing carries over
                // from the row's previous item.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
                }
                AccountItem item = getItem(position);
                ((TextView) view.findViewById(R.id.account_name)).setText(item.name);
                ((TextView) view.findViewById(R.id.account_desc)).setText(item.desc);
                ((RadioButton) view.findViewById(R.id.account_checked)).setChecked(item.selected);
                // card_icon shows while the icon loads and stays if loading fails. into() also
                // replaces an earlier load into a recycled ImageView.
                Glide.with(context).load(item.iconUrl).placeholder(R.drawable.card_icon).error(R.drawable.card_icon).into((ImageView) view.findViewById(R.id.account_icon));
                return view;
            }
        });
        accountList.setOnItemClickListener((parent, view, position, id) -> {
            // Stored before onSelect so the listener can read getSelectedIndex inside the
            // callback.
            selectedIndex = position;
            listener.onSelect();
            // Dismissed after the callback, so the listener runs while the dialog is still
            // showing.
            dismiss();
        });
    }

    /**
     * Sets the layout's dialog_title view instead of the window title.
     */
    @Override
    public void setTitle(int titleId) {
        title.setText(titleId);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
