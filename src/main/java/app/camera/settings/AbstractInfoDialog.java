package app.camera.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lantevan.paipai.R;

/**
 * This represents a simple AlertDialog to
 * display the support info message.
 */
public abstract class AbstractInfoDialog
        extends DialogFragment
        implements DialogInterface.OnClickListener
{
    /**
     * Every button press dismisses the dialog; which button was pressed is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // construct a new builder for alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // specifies the title and message
        builder.setTitle(getResources().getString(R.string.support_info_title));
        // The cast means only a SupportInfoDialog subclass can build this dialog; any other
        // subclass throws ClassCastException.
        builder.setMessage(((SupportInfoDialog)this).message);

        // listen to an event of pressing the back button.
        // if dialog is cancelable (true), dismiss() is called
        // when the user presses the button.
        builder.setCancelable(false);

        // set dismiss-button on a right side
        if(getResources().getString(R.string.support_info_done) != null) {
            // This fragment is the listener, so the button ends up in onClick and dismisses.
            builder.setPositiveButton(getResources().getString(R.string.support_info_done), this);
        }

        // compose alert dialog with specification
        return builder.create();
    }
}
