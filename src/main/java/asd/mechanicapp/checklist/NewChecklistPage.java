package asd.mechanicapp.checklist;

import b.a.f.h;
import b.a.q.g0;
import b.a.q.o;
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

/**
 * Lets the user pick an asset and add one of the checklists assigned to it. checklistsByAsset maps
 * an asset number to the checklist ids already on it, and those not yet started are flagged as
 * required.
 */
public class NewChecklistPage extends BaseForm {
    private Map<String, List<String>> checklistsByAsset;
    private List<AssetsEntity> assets;
    private PickerField assetPicker;
    private o checklistPanel;

    public NewChecklistPage(Map<String, List<String>> checklistsByAsset) {
        super("New Checklist", true, false);
        this.checklistsByAsset = checklistsByAsset;

        Query query = new Query(QueryType.SELECT, AssetsEntity.class);

        try {
            this.assets = (List<AssetsEntity>) AppController.getDatabase()
                    .selectList(query, AssetsEntity.class);
        } catch (QueryException e) {
            Dialogs.showMessage("New Checklist", "Failed to load the assets: " + e.getMessage());
            this.assets = new ArrayList<>();
        }
        buildContent();
        U7();
    }

    private void loadChecklistsForAsset(final String assetNumber) {

        AppUtil.showLoading();
        checklistPanel.K7();

        // Only checklists linked to the asset through CheckListUtilization are listed.
        Query queryCheckLists = new Query(QueryType.SELECT, CheckListMaster.class);

        queryCheckLists.join(CheckListMaster.class, "checkListId", CheckListUtilization.class, "checkListId");
        queryCheckLists.addCondition(CheckListUtilization.class, "assetNumber", ComparisonOperator.EQUALS, assetNumber);

        List checkLists = null;
        try {
            checkLists = AppController.getDatabase().selectList(queryCheckLists, CheckListMaster.class);
        } catch (QueryException e) {
            Dialogs.showMessage("New Checklist", "Failed to load the checklists: " + e.getMessage());
        }

        if (checkLists != null && !checkLists.isEmpty()) {

            checklistPanel.s6(new h("Please select the checklist you want to add"));

            // An asset missing from the map gets an empty list, so none of its checklists is
            // flagged.
            List<String> existingCheckLists = this.checklistsByAsset.get(assetNumber);

            if (existingCheckLists == null) {
                existingCheckLists = new ArrayList<>();
            }

            final List<String> pendingCheckLists = new ArrayList<>();

            // Only ids in the map whose status is STATUS_NOT_STARTED count as pending. This status
            // is read once, when the list is built.
            for (final String checkListId : existingCheckLists) {
                if (ChecklistHelper.getChecklistStatus(assetNumber, checkListId) == ChecklistHelper.STATUS_NOT_STARTED) {
                    pendingCheckLists.add(checkListId);
                }
            }

            if (!pendingCheckLists.isEmpty()) {
                checklistPanel.s6(new h("Please note that all checklists flagged as Required For Today must be completed."));
            }

            for (final CheckListMaster checkList : (List<CheckListMaster>) checkLists) {
                b.a.f.f item = new b.a.f.f();
                item.v8((String) checkList.description.getValue());
                item.w8((String) checkList.operatorInterval.getValue());
                item.x8((String) checkList.requiredType.getValue());

                // Matching is by checkListId string. A flagged item also gets the red multi-line
                // style.
                if (pendingCheckLists.contains((String) checkList.checkListId.getValue())) {
                    item.y8("Required For Today");
                    item.C8("MultiLineRed");
                }

                item.p8(new b.a.q.b1.b_2() {
                    @Override
                    public void D(b.a.q.b1.a_2 evt) {

                        if (Dialogs.showConfirm("Add Checklist", "Do you want to add the new checklist " + checkList.description.getValue())) {

                            // The status is read again at click time. Only STATUS_DONE blocks the
                            // add; any other status goes on to save the records.
                            if (ChecklistHelper.getChecklistStatus(assetNumber, (String) checkList.checkListId.getValue()) == ChecklistHelper.STATUS_DONE) {
                                Dialogs.showMessage("Checklist",
                                        "The selected checklist already exists. Please complete it before adding a new one.");
                            } else {

                                ChecklistHelper.saveChecklistRecords(assetNumber, checkList, true);
                            }
                        }
                    }
                });

                checklistPanel.s6(item);
            }

        } else {

            checklistPanel.s6(new h("No Checklists found for Asset"));
        }

        checklistPanel.U7();

        U7();

        AppUtil.hideLoading();
    }

    @Override
    public void onBack() {
        new ChecklistScreen();
    }

    @Override
    protected void buildContent() {
        o content = new o(new b.a.q.e1.b_2(2));

        checklistPanel = new o(new b.a.q.e1.b_2(2));
        checklistPanel.j8(true);

        assetPicker = AssetPickerFactory.createAssetPicker(this.assets);
        assetPicker.v8(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 evt) {

                String selectedAsset = (String) ((g0) evt.c()).F6();
                // An empty selection leaves the checklist panel as it was.
                if (!AppUtil.isEmpty(selectedAsset)) {
                    // Picker entries are "assetNumber:description"
                    final List<String> parts = b.a.r.l.d(selectedAsset, ":");
                    final String assetNumber = parts.get(0);
                    loadChecklistsForAsset(assetNumber);
                }
            }
        });

        content.s6(new h("Please select an Asset"));
        content.s6(assetPicker);
        content.s6(checklistPanel);

        b.a.q.f backButton = new b.a.q.f("Back");
        backButton.b7(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 evt) {
                new ChecklistScreen();
            }
        });

        d8(new b.a.q.e1.a_2());
        u6("Center", content);
        u6("South", backButton);

    }
}
