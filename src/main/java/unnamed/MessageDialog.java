/*
 * Builds a custom_dialog with an optional header and up to three buttons, each hidden when its
 * text is null. showMessageDialog fills the dialog it is given, not the one the constructor
 * creates. It wires the caller's listeners to the positive and neutral buttons, and the negative
 * button always just dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.R;

public class MessageDialog {
    Context context;
    Dialog dialog;

    public MessageDialog(Context context)
    {
        this.context=context;
        dialog=new Dialog(this.context);
    }

    public void showMessageDialog(String header, String message, String positiveButtonText, String neutralButtonText, String negativeButtonText,View.OnClickListener positiveButtonListener, View.OnClickListener neutralButtonListener, View.OnClickListener negativeButtonListener, final Dialog dialog)
    {
        // The no-title feature must be requested before setContentView, because Android throws if
        // a window feature is requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(true);

        TextView headerMessage=(TextView)dialog.findViewById(R.id.header);
        TextView description=(TextView)dialog.findViewById(R.id.message);
        Button positiveButton=(Button)dialog.findViewById(R.id.positiveButton);
        Button neutralButton=(Button)dialog.findViewById(R.id.neutralButton);
        Button negativeButton=(Button)dialog.findViewById(R.id.negativeButton);
        View divider=dialog.findViewById(R.id.divider);

        // A null header hides both the header and its divider, leaving only the message.
        if(header!=null)
        headerMessage.setText(header);
        else {
            headerMessage.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        description.setText(message);


        // Each button is hidden on its own; for example, texts ("OK", null, "Cancel") show only
        // the positive and negative buttons.
        if(positiveButtonText!=null)
        positiveButton.setText(positiveButtonText);
        else
            positiveButton.setVisibility(View.GONE);
        if(neutralButtonText!=null)
        neutralButton.setText(neutralButtonText);
        else
            neutralButton.setVisibility(View.GONE);
        if(negativeButtonText!=null)
        negativeButton.setText(negativeButtonText);
        else
            negativeButton.setVisibility(View.GONE);

        // A null listener leaves the button visible but doing nothing when tapped.
        positiveButton.setOnClickListener(positiveButtonListener);

        neutralButton.setOnClickListener(neutralButtonListener);

        // Whatever listener is passed for it, the negative button only dismisses the dialog that
        // was handed in.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    dialog.dismiss();
            }
        });

        dialog.show();
    }
}
