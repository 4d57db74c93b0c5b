/*
 * Binds each MensajeSos to an emergency-message card: a vertical type label, a background and icon
 * picked by the message type, and the sender's event, ID number, name, phone, dorsal and
 * timestamp. Subviews are looked up once per inflated row and kept in a SosMessageHolder on the
 * view tag. The platform-level check changes only which background setter is called; the content
 * shown is the same either way.
 */
package com.galronor.now.nowrun.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.data.usedinresponse.MensajeSos;
import com.galronor.now.nowrun.holders.SosMessageHolder;
import com.galronor.now.nowrun.utilities.TextViewVertical;

import java.util.List;

public final class SosMessageAdapter extends ArrayAdapter<MensajeSos> {
    private Context context;

    // CONSTRUCTOR

    // Constructor
    public SosMessageAdapter(Context context, List<MensajeSos> entries) {
        super(context, R.layout.item_mensaje_sos, entries);
        this.context = context;
    }

    // ArrayAdapter

    // Rellena los datos de un item
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final View getView(int position, View v, ViewGroup parent) {
        SosMessageHolder item;

        // Crear el holder
        if (v == null) {
            // Obtener el layout del item
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_mensaje_sos, parent, false);
            // Instanciar el holder
            item = new SosMessageHolder();
            // Obtener los subcomponentes del holder
            item.icon = (ImageView)v.findViewById(R.id.imageViewSos);
            // container takes the type-dependent background drawable; type is cast to
            // TextViewVertical, so the layout must use that class for textViewTipoSos.
            item.container = (LinearLayout)v.findViewById(R.id.linearLayout);
            item.dni = (TextView)v.findViewById(R.id.textViewDni);
            item.event = (TextView)v.findViewById(R.id.textViewEvento);
            item.fullName = (TextView)v.findViewById(R.id.textViewNombreApellidos);
            item.phone = (TextView)v.findViewById(R.id.textViewTelefono);
            item.dorsal = (TextView)v.findViewById(R.id.textViewDorsal);
            item.date = (TextView)v.findViewById(R.id.textViewFecha);
            item.type = (TextViewVertical)v.findViewById(R.id.textViewTipoSos);
            // Asignar el holder
            v.setTag(item);
        } else {
            // Recibir el holder
            item = (SosMessageHolder)v.getTag();
        }

        // Obtener los valores a mostrar
        MensajeSos sos = getItem(position);

        // Establecer los valores
        // - tipo del sos
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Before Jelly Bean only setBackgroundDrawable is available, so this branch uses it,
            // and @TargetApi covers setBackground in the other branch. The test is an exact,
            // case-sensitive match on "accidente"; any other type gets the averia_perdida text and
            // the averia drawables.
            if (sos.getTipo().equals("accidente")) {
                item.type.setText(R.string.accidente);
                item.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_sos_accidente));
                item.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_sos_accidente));
            } else {
                item.type.setText(R.string.averia_perdida);
                item.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_sos_averia));
                item.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_sos_averia));
            }
        } else {
            // Same choice as above, made through setBackground.
            if (sos.getTipo().equals("accidente")) {
                item.type.setText(R.string.accidente);
                item.container.setBackground(context.getResources().getDrawable(R.drawable.button_sos_accidente));
                item.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_sos_accidente));
            } else {
                item.type.setText(R.string.averia_perdida);
                item.container.setBackground(context.getResources().getDrawable(R.drawable.button_sos_averia));
                item.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_sos_averia));
            }
        }
        // - valores extra
        item.event.setText(sos.getEvento());
        // Each detail line prefixes a localized label from resources, e.g. the dni string, then ":
        // " and the value.
        item.dni.setText(context.getString(R.string.dni) + ": " + sos.getDni());
        // Full name reads as nombre, a comma and space, then apellidos.
        item.fullName.setText(sos.getNombre() + ", " + sos.getApellidos());
        String phone = sos.getTelefono();
        // A null or empty phone shows as "---" so the label is never followed by nothing.
        if (phone == null || phone.length() <= 0) {
            phone = "---";
        }
        item.phone.setText(context.getString(R.string.tlfn) + ": " + phone);
        // The dorsal is concatenated as returned, without the generateDorsal formatting that
        // ParticipantAdapter applies.
        item.dorsal.setText(context.getString(R.string.dorsal) + ": " +sos.getDorsal());
        // The date arrives preformatted from getFechaHoraString, so no formatting happens in this
        // adapter.
        item.date.setText(sos.getFechaHoraString());

        return v;
    }
}
