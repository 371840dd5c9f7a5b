/*
 * Lets the user pick an asset and start a new checklist for it. The constructor loads every asset
 * for the picker, and choosing one runs loadChecklistsForAsset. That method lists the checklists
 * linked to the asset through CheckListUtilization and flags the ones that checklistsByAsset names
 * and ChecklistHelper reports as not started. Tapping an entry asks for confirmation and rechecks
 * the status, then, unless the checklist is still open, has ChecklistHelper save its records.
 */
package asd.mechanicapp.checklist;

import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.ui.PickerField;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.checklist.CheckListMaster;
import asd.mechanicapp.entity.checklist.CheckListUtilization;
import asd.mechanicapp.screens.widgets.AssetPickerFactory;
import asd.mechanicapp.sync.ChecklistHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.codename1.components.MultiButton;
import com.codename1.components.SpanLabel;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.util.StringUtil;

public class NewChecklistPage extends BaseForm {
    /**
     * Checklist ids already assigned to each asset number, supplied by the caller; this page uses
     * them only to flag required checklists.
     */
    private Map<String, List<String>> checklistsByAsset;
    private List<AssetsEntity> assets;
    private PickerField assetPicker;
    private Container checklistPanel;

    public NewChecklistPage(Map<String, List<String>> checklistsByAsset) {
        super("New Checklist", true, false);
        this.checklistsByAsset = checklistsByAsset;

        Query query = new Query(QueryType.SELECT, AssetsEntity.class);

        try {
            this.assets = AppController.getDatabase()
                    .selectList(query, AssetsEntity.class);
        } catch (QueryException e) {
            Dialogs.showMessage("New Checklist", "Failed to load the assets: " + e.getMessage());
            // The picker gets an empty list on failure, so the page still opens after the error
            // message.
            this.assets = new ArrayList<>();
        }
        buildContent();
        showOrRevalidate();
    }

    /**
     * Rebuilds checklistPanel for one asset each time an asset is picked, clearing the previous
     * asset's entries first.
     */
    private void loadChecklistsForAsset(final String assetNumber) {

        AppUtil.showLoading();
        checklistPanel.removeAll();

        Query queryCheckLists = new Query(QueryType.SELECT, CheckListMaster.class);

        queryCheckLists.join(CheckListMaster.class, "checkListId", CheckListUtilization.class, "checkListId");
        queryCheckLists.addCondition(CheckListUtilization.class, "assetNumber", ComparisonOperator.EQUALS, assetNumber);

        List checkLists = null;
        try {
            checkLists = AppController.getDatabase().selectList(queryCheckLists, CheckListMaster.class);
        } catch (QueryException e) {
            Dialogs.showMessage("New Checklist", "Failed to load the checklists: " + e.getMessage());
        }

        // A failed query leaves checkLists null, so after the error message the panel shows the
        // no-checklists text.
        if (checkLists != null && !checkLists.isEmpty()) {

            checklistPanel.add(new SpanLabel("Please select the checklist you want to add"));

            List<String> existingCheckLists = this.checklistsByAsset.get(assetNumber);

            if (existingCheckLists == null) {
                existingCheckLists = new ArrayList<>();
            }

            final List<String> pendingCheckLists = new ArrayList<>();

            // Only assigned checklists whose status is STATUS_NOT_STARTED count as pending; an
            // asset missing from the map has none.
            for (final String checkListId : existingCheckLists) {
                if (ChecklistHelper.getChecklistStatus(assetNumber, checkListId) == ChecklistHelper.STATUS_NOT_STARTED) {
                    pendingCheckLists.add(checkListId);
                }
            }

            if (!pendingCheckLists.isEmpty()) {
                checklistPanel.add(new SpanLabel("Please note that all checklists flagged as Required For Today must be completed."));
            }

            for (final CheckListMaster checkList : (List<CheckListMaster>) checkLists) {
                MultiButton item = new MultiButton();
                item.setTextLine1((String) checkList.description.getValue());
                item.setTextLine2((String) checkList.operatorInterval.getValue());
                item.setTextLine3((String) checkList.requiredType.getValue());

                // A pending id that the query did not return gets no entry here, though it still
                // caused the note above to appear.
                if (pendingCheckLists.contains((String) checkList.checkListId.getValue())) {
                    item.setTextLine4("Required For Today");
                    item.setUIIDLine4("MultiLineRed");
                }

                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {

                        if (Dialogs.showConfirm("Add Checklist", "Do you want to add the new checklist " + checkList.description.getValue())) {

                            // The status is read again at click time. Only STATUS_OPEN blocks the
                            // add; any other status goes on to save the records.
                            if (ChecklistHelper.getChecklistStatus(assetNumber, (String) checkList.checkListId.getValue()) == ChecklistHelper.STATUS_OPEN) {
                                Dialogs.showMessage("Checklist",
                                        "The selected checklist already exists. Please complete it before adding a new one.");
                            } else {

                                ChecklistHelper.saveChecklistRecords(assetNumber, checkList, true);
                            }
                        }
                    }
                });

                checklistPanel.add(item);
            }

        } else {

            checklistPanel.add(new SpanLabel("No Checklists found for Asset"));
        }

        // The panel is revalidated after all entries are added, and the loading indicator is
        // hidden last on every path.
        checklistPanel.revalidate();

        showOrRevalidate();

        AppUtil.hideLoading();
    }

    @Override
    public void onBack() {
        new ChecklistScreen();
    }

    @Override
    protected void buildContent() {
        Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));

        checklistPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        checklistPanel.setScrollableY(true);

        assetPicker = AssetPickerFactory.createAssetPicker(this.assets);
        assetPicker.addListListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                String selectedAsset = (String) ((com.codename1.ui.List) evt.getSource()).getSelectedItem();
                if (!AppUtil.isEmpty(selectedAsset)) {
                    // Picker entries are "assetNumber:description"
                    final List<String> parts = StringUtil.tokenize(selectedAsset, ":");
                    // Example: an entry "A100:Loader" yields the asset number A100, the part
                    // before the colon.
                    final String assetNumber = parts.get(0);
                    loadChecklistsForAsset(assetNumber);
                }
            }
        });

        content.add(new SpanLabel("Please select an Asset"));
        content.add(assetPicker);
        content.add(checklistPanel);

        Button backButton = new Button("Back");
        backButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Matches onBack, opening ChecklistScreen without saving anything.
                new ChecklistScreen();
            }
        });

        setLayout(new BorderLayout());
        add("Center", content);
        add("South", backButton);

    }
}
