/*
 * A DialogFragment that inherits all its behaviour unchanged from the platform class.
 */
package brameza.commerce.views.offlineqrcode;

import android.app.DialogFragment;

public class NoticeDialogFragment extends DialogFragment {
}
