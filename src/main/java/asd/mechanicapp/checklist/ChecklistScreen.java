/*
 * Shows a two-column grid of assets that still have unfinished checklist rows, with a New
 * Checklist button and a Back button, but only once the initial data download has finished. When
 * built with auto set to true, it first asks the server's "getRequiredCheckLists" service for the
 * current employee and groups the returned checklist ids by asset in checklistsByAsset, which the
 * New Checklist button passes to NewChecklistPage. If exactly one asset comes back, each of its
 * checklists that ChecklistHelper reports as not started is looked up locally and saved as
 * records. A message then tells the user this happened, after the form is shown.
 */
package asd.mechanicapp.checklist;

import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.checklist.AssetCheckList;
import asd.mechanicapp.entity.checklist.CheckListMaster;
import asd.mechanicapp.entity.checklist.CheckListUtilization;
import asd.mechanicapp.sync.ChecklistHelper;
import asd.mechanicapp.screens.HomeScreen;
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.GridLayout;
import app.Session;
import app.main.AppController;
import app.net.ServerClient;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChecklistScreen extends BaseForm {
    /**
     * Maps an asset number to the checklist ids the server requires for it. It is filled only on
     * the auto path and is otherwise empty. It is still null if the constructor returns early, but
     * no content is built in that case.
     */
    private Map<String, List<String>> checklistsByAsset;

    public ChecklistScreen() {
        // Skips the server request, so checklistsByAsset stays empty and nothing is generated.
        this(false);
    }

    /**
     * Returns distinct asset numbers having a row with masterDone false, ordered by assetNo. On
     * failure it returns an empty list, never null. hideLoading runs on both return paths to match
     * showLoading.
     */
    private List<String> loadPendingAssetNos() {
        AppUtil.showLoading();

        Query query = new Query(QueryType.SELECT, AssetCheckList.class);
        query.addCondition(AssetCheckList.class, "masterDone", ComparisonOperator.EQUALS, false);
        // Grouping by assetNo gives one row per asset, and the first column of each row is read
        // below as the asset number.
        query.addGroupBy(AssetCheckList.class, "assetNo");
        query.orderBy(AssetCheckList.class, "assetNo");
        List<Object[]> rawData = null;

        try {
            // Any QueryException is swallowed, so rawData stays null and the branch below is
            // taken.
            rawData = (List<Object[]>) AppController.getDatabase().selectRows(query);
        } catch (QueryException exception) {
            // ignore
        }

        if (rawData == null) {
            AppUtil.hideLoading();
            return new ArrayList<String>();
        }

        List<String> assets = new ArrayList<String>();

        for (Object[] record : rawData) {
            assets.add((String) record[0]);
        }

        AppUtil.hideLoading();

        return assets;
    }

    @Override
    public void onBack() {
        new HomeScreen();
    }

    @Override
    protected void buildContent() {
        // Each pending asset costs one more local lookup below to fetch its name for the button
        // text.
        List<String> assets = loadPendingAssetNos();

        Container region = new Container(new GridLayout(2));
        region.setScrollableY(true);
        Button button = new Button("New Checklist");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Passes the map built in the constructor, which is empty when the screen was
                // opened without auto.
                new NewChecklistPage(checklistsByAsset);
            }
        });
        region.add(button);

        // asset is final so that the anonymous listener below can capture the value for this
        // iteration.
        for (final String asset : assets) {
            Query query = new Query(QueryType.SELECT, AssetsEntity.class);
            query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, asset);
            AssetsEntity assetObject = null;
            try {
                assetObject = AppController.getDatabase().selectOne(query, AssetsEntity.class);
            } catch (QueryException exception) {
            }

            // An asset number with no matching AssetsEntity row, or whose lookup threw, gets no
            // button at all.
            if (assetObject != null) {
                MultiButton assetButton = new MultiButton();
                assetButton.setTextLine1((String) assetObject.assetNo.getValue());
                assetButton.setTextLine2((String) assetObject.assetName.getValue());
                assetButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        new ChecklistScreen2(asset, null);
                    }
                });

                region.add(assetButton);
            }
        }
        // Reassigning the variable does not affect the New Checklist button, which has already
        // been added to region.
        button = new Button("Back");

        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                new asd.mechanicapp.screens.HomeScreen();
            }
        });

        setLayout(new BorderLayout());
        add("Center", region);
        add("South", button);
    }

    public ChecklistScreen(boolean auto) {
        super("Checklist", true, false);

        boolean generatedChecklists = false;

        // This check comes before any server or database work. The user is sent to HomeScreen and
        // the constructor returns, leaving this form without content.
        if (!AppController.isDownloadComplete()) {
            Dialogs.showMessage("Download",
                    "Data download still in progress. Please wait for the download to complete.");
            new HomeScreen();
            return;
        }

        checklistsByAsset = new HashMap<String, List<String>>();

        if (auto) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("employeeNumber", Session.getEmployeeId());
            ServerClient server = ServerClient.getInstance(true);
            List<Map<String, Object>> results = server.callService("getRequiredCheckLists", false, params);
            // Results are used only when the result code is 1, the list is non-empty and the first
            // record has no "status" key; otherwise the map stays empty. Example: records {asset
            // A1, checkList C1}, {A1, C2} and {B2, C3} give A1 mapped to [C1, C2] and B2 mapped to
            // [C3].
            if (server.getResultCode() == 1 && results != null && !results.isEmpty() && !results.get(0).containsKey("status")) {
                for (Map<String, Object> record : results) {
                    List<String> checklistIds = checklistsByAsset.get((String) record.get("asset"));
                    if (checklistIds == null) {
                        checklistIds = new ArrayList<String>();
                        checklistsByAsset.put((String) record.get("asset"), checklistIds);
                    }
                    checklistIds.add((String) record.get("checkList"));
                }
            }
            // Generation runs only when exactly one asset is required. With the two assets in the
            // example above, nothing is generated.
            if (checklistsByAsset.size() == 1) {
                for (Map.Entry<String, List<String>> mapEntry : checklistsByAsset.entrySet()) {
                    for (String checklistId : mapEntry.getValue()) {
                        // Only checklists reported as STATUS_NOT_STARTED are generated, so
                        // checklists already under way are not saved again.
                        if (ChecklistHelper.getChecklistStatus(mapEntry.getKey(), checklistId) == ChecklistHelper.STATUS_NOT_STARTED) {
                            Query query = new Query(QueryType.SELECT, CheckListMaster.class);
                            // The join requires a utilization row that links this checklist to
                            // this asset. Without one, master stays null and nothing is saved for
                            // that id.
                            query.join(CheckListMaster.class, "checkListId", CheckListUtilization.class, "checkListId");
                            query.addCondition(CheckListUtilization.class, "assetNumber", ComparisonOperator.EQUALS, mapEntry.getKey());
                            query.addCondition(CheckListMaster.class, "checkListId", ComparisonOperator.EQUALS, checklistId);
                            CheckListMaster master = null;
                            try {
                                master = AppController.getDatabase().selectOne(query, CheckListMaster.class);
                            } catch (QueryException exception) {
                            }

                            if (master != null) {
                                ChecklistHelper.saveChecklistRecords(mapEntry.getKey(), master, false);
                                generatedChecklists = true;
                            }
                        }
                    }
                }
            }
        }

        // Content is built after any generation, so the pending-asset query runs against the
        // records just saved.
        buildContent();
        showOrRevalidate();

        // The message is shown after showOrRevalidate so that it appears over the displayed form.
        if (generatedChecklists) {
            Dialogs.showMessage("Checklist", "We have generated the required checklists for you.");
        }
    }
}
