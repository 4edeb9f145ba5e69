/*
 * Routes list item clicks by kind. Kind 0 passes the position to a dialog's click listener, and
 * any other kind selects that position in a popup's spinner and then dismisses the popup.
 */
package app.collect;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import widget.SpinnerPopup;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public ItemClickHandler(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                DialogParams params = (DialogParams) this.owner;
                DialogInterface.OnClickListener listener = params.onClickListener;
                DialogController controller = (DialogController) this.payload;
                listener.onClick(controller.dialog, position);
                // For single-choice lists the dialog stays open after the listener runs; any other
                // list closes it right away.
                if (!params.isSingleChoice) {
                    controller.dialog.closeDialog();
                    return;
                }
                return;
            default:
                SpinnerPopup popup = (SpinnerPopup) this.owner;
                popup.spinner.setSelection(position);
                AdapterView spinner = popup.spinner;
                // The spinner's selection is set either way, but performItemClick is fired, with
                // the adapter's id for that position, only when the spinner has an item-click
                // listener.
                if (spinner.getOnItemClickListener() != null) {
                    spinner.performItemClick(view, position, popup.adapter.getItemId(position));
                }
                popup.dismiss();
                return;
        }
    }
}
