/*
 * Builds the alert dialog that reports a device-state check. It reads airplane mode, power-save
 * mode, GPS and network availability through Utility. If any of these is a problem, it swaps the
 * success message for an error heading and appends one text per problem. The dialog has a title
 * and one accept button.
 */
package com.galronor.now.nowrun.dialogs;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.galronor.now.nowrun.utilities.Utility;

public final class ResultDialogFragment extends DialogFragment {

    @Override
    public final Dialog onCreateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // title
        builder.P.mTitle = builder.P.mContext.getText(com.proyecto.atoquedepito.R.string.resultado_comprobacion);
        String mensaje = getString(com.proyecto.atoquedepito.R.string.mensaje_resultado);
        boolean isAirplaneMode = Utility.isAirplaneMode(getActivity());
        boolean isPowerSaveMode = Utility.isPowerSaveMode(getActivity());
        boolean isGPSDisabled = !Utility.isGpsEnabled(getActivity());
        boolean isConnected = Utility.isNetworkAvailable(getActivity());
        // Any single problem is enough to switch to the error message; with all four checks
        // passing, the plain result message is shown unchanged.
        boolean hasError = !isConnected || isAirplaneMode || isPowerSaveMode || isGPSDisabled;
        if (hasError) {
            mensaje = getString(com.proyecto.atoquedepito.R.string.mensaje_resultado_error);
            if (isAirplaneMode) {
                mensaje += getString(com.proyecto.atoquedepito.R.string.error_modo_avion);
            }
            if (isPowerSaveMode) {
                mensaje += getString(com.proyecto.atoquedepito.R.string.error_ahorro_bateria);
            }
            if (isGPSDisabled) {
                mensaje += getString(com.proyecto.atoquedepito.R.string.error_gps);
            }
            // With airplane mode on, the no-data text is left out even when disconnected. For
            // example, airplane mode on with no network gives the heading plus the airplane text
            // only.
            if (!isConnected && !isAirplaneMode) {
                mensaje += getString(com.proyecto.atoquedepito.R.string.error_datos);
            }
        }
        // message
        builder.P.mMessage = mensaje;
        // positive button without listener
        builder.P.mPositiveButtonText = builder.P.mContext.getText(com.proyecto.atoquedepito.R.string.aceptar);
        // With no listener, pressing the button only dismisses the dialog.
        builder.P.mPositiveButtonListener = null;

        return builder.create();
    }
}
