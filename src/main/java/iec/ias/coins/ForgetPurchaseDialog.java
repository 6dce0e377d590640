/*
 * Shows a confirmation dialog whose message is the TextView's current text followed by a question
 * about forgetting the purchase. The positive button clears the stored oomph token through
 * IAS_Config; the negative button only closes the dialog.
 */
package iec.ias.coins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

class ForgetPurchaseDialog implements Runnable {
    private final Activity act;
    private final TextView textView;

    ForgetPurchaseDialog(Activity activity, TextView textView) {
        this.act = activity;
        this.textView = textView;
    }

    @Override
    public void run() {
        // The TextView is read when run executes, not at construction, so the message shows
        // whatever text it holds at that moment.
        new AlertDialog.Builder(this.act).setMessage(new StringBuilder(this.textView.getText().toString()).append(" Forget this purchase and start a new purchase?").toString()).setPositiveButton("FORGET IT!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                IAS_Config.oomph_clearToken(act);
            }
        }).setNegativeButton("I Want to verify again.", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }
}
