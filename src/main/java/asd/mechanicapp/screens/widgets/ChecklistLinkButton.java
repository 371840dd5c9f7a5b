/*
 * A MultiButton showing the given text that passes its asset to ChecklistOpener.openAsset when
 * pressed.
 */
package asd.mechanicapp.screens.widgets;

import com.codename1.components.MultiButton;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import app.ui.ChecklistOpener;

public class ChecklistLinkButton extends MultiButton {
    /**
     * asset is final so that the listener can capture it, and it is fixed for the life of the
     * button.
     */
    public ChecklistLinkButton(String text, final String asset) {
        super(text);
        this.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                ChecklistOpener.openAsset(asset);
            }
        });
    }
}
