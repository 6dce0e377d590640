/*
 * Shows a fixed purchase-failure message with a single OK button; pressing OK clears the stored
 * oomph token through IAS_Config.oomph_clearToken. Closing the dialog any other way leaves the
 * token in place.
 */
package iec.ias.coins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class PurchaseFailedDialog implements Runnable {
    private final Activity act;

    PurchaseFailedDialog(Activity activity) {
        this.act = activity;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(this.act).setMessage("Pembelian Anda Gagal, Pastikan Pulsa Anda Mencukupi dan Coba Beberapa Saat Lagi. Customer Service 0800000000 atau cs@billing.example.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                IAS_Config.oomph_clearToken(act);
            }
        }).show();
    }
}
