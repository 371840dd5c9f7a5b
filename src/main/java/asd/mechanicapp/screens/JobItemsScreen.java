package asd.mechanicapp.screens;

import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.ui.ItemSelector;
import app.ui.MessageArea;
import app.data.AppUtil;
import app.util.BarcodeScanner;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import asd.mechanicapp.entity.ItemsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.UsedItemsEntity;
import b.a.q.b1.a_2;
import b.a.q.b1.b_2;
import b.a.q.e0;
import b.a.q.f;
import b.a.q.o;
import b.a.q.v0;
import b.a.r.l;

import java.util.List;

/**
 * Adds a stock or service item to a job, then returns to the parts list for the form named by
 * formName.
 */
public class JobItemsScreen extends BaseForm {
  private JobsEntity job;
  private List<ItemsEntity> items;
  private ItemSelector itemSelector;
  private v0 quantityField;
  private v0 descriptionField;
  private v0 priceField;
  /**
   * True while the selected item is of type Service. The description and price fields are shown
   * and required only then.
   */
  private boolean serviceItem = false;
  /**
   * Reference of the last item that was found. Choosing the same reference again skips both the
   * query and any rebuild.
   */
  private String lastItemReference;
  private String selectedItem;
  private String formName;

  public JobItemsScreen(JobsEntity job, String formName) {
    super("Items", true, false);
    Query query = new Query(QueryType.SELECT, ItemsEntity.class);
    try {
      items = (List<ItemsEntity>) AppController.getDatabase().selectList(query, ItemsEntity.class);
    } catch (QueryException ex) {
    }
    // Reloads the job by record ID. If no stored row is found, the job that was passed in is used
    // instead.
    Query jobQuery = new Query(QueryType.SELECT, JobsEntity.class);
    jobQuery.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, job.recordId.value);
    JobsEntity dbJob = null;
    try {
      dbJob = (JobsEntity) AppController.getDatabase()
          .selectOne(jobQuery, JobsEntity.class);
    } catch (QueryException ex) {
    }
    if (dbJob != null) {
      this.job = dbJob;
    } else {
      this.job = job;
    }
    this.formName = formName;
    buildContent();
    U7();
  }

  /**
   * Accepts "reference: description" with an optional "~warehouse" suffix. For example, "AB12:
   * Filter~W1" looks up reference "AB12". The screen is rebuilt only when the selection switches
   * between service and non-service, because only that changes the layout.
   */
  private void selectItem(String value) {
    if (!AppUtil.isEmpty(value)) {
      String warehouse = null;
      if (value.contains("~")) {
        List<String> iValues = l.d(value, "~");
        value = iValues.get(0).trim();
        if (iValues.size() > 1) {
          warehouse = iValues.get(1).trim();
        }
      }
      List<String> vValues = l.d(value, ":");
      String reference = vValues.get(0).trim();
      if (lastItemReference == null || !lastItemReference.equals(reference)) {
        Query query = new Query(QueryType.SELECT,
            ItemsEntity.class);
        query.addCondition(ItemsEntity.class, "itemReference", ComparisonOperator.EQUALS, reference);
        ItemsEntity item = null;
        try {
          item = (ItemsEntity) AppController.getDatabase().selectOne(
              query, ItemsEntity.class);
        } catch (QueryException ex) {
        }
        if (item != null) {
          // The warehouse suffix is added back, so the selector restored after a rebuild keeps it.
          selectedItem = warehouse == null ? value : value + "~" + warehouse;
          lastItemReference = reference;
          // Returning here when the service flag is unchanged keeps the current fields and
          // anything typed into them.
          if ("Service".equals((String) item.itemType.getValue())) {
            if (serviceItem) {
              return;
            }
            serviceItem = true;
          } else {
            if (!serviceItem) {
              return;
            }
            serviceItem = false;
          }
          // createContent builds new input fields, so values typed before the switch are not
          // carried over. Only selectedItem is restored into the new selector.
          K7();
          buildContent();
          U7();
        }
      }
    }
  }

  /**
   * A barcode may match either the item ID or the reference. Any "~warehouse" part is added back,
   * so the selector and selectItem get the same format as a manual choice.
   */
  private void handleScannedBarcode(String barcode) {
    String warehouse = null;
    if (barcode.contains("~")) {
      List<String> values = l.d(barcode, "~");
      barcode = values.get(0).trim();
      if (values.size() > 1) {
        warehouse = values.get(1).trim();
      }
    }
    Query bQuery = new Query(QueryType.SELECT,
        ItemsEntity.class);
    bQuery.addOrCondition(ItemsEntity.class, "itemId", ComparisonOperator.EQUALS, barcode);
    bQuery.addOrCondition(ItemsEntity.class, "itemReference", ComparisonOperator.EQUALS, barcode);
    ItemsEntity item = null;
    try {
      item = (ItemsEntity) AppController.getDatabase().selectOne(bQuery,
          ItemsEntity.class);
    } catch (QueryException ex) {
    }
    if (item != null) {
      if (AppUtil.isEmpty(warehouse)) {
        itemSelector.Q8((String) item.itemReference.value + ": " + item.itemDescription.getValue());
        selectItem((String) item.itemReference.value + ": " + item.itemDescription.getValue());
      } else {
        itemSelector.Q8((String) item.itemReference.value + ": " + item.itemDescription.getValue() + "~" + warehouse);
        selectItem((String) item.itemReference.value + ": " + item.itemDescription.getValue() + "~" + warehouse);
      }
    } else {
      Dialogs.showMessage("Item", "Failed to find item with scanned bar code.");
    }
  }

  @Override
  protected void buildContent() {
    d8(new b.a.q.e1.a_2());
    itemSelector = new ItemSelector(items, "itemReference", "itemDescription");
    itemSelector.o6(new b_2() {
      @Override
      public void D(a_2 event) {
        String value = ((ItemSelector) event.c()).M6();
        selectItem(value);
      }
    });
    // Restores the chosen item after a rebuild.
    if (selectedItem != null) {
      itemSelector.Q8(selectedItem);
    }
    e0 iLabel = new e0("Item");
    iLabel.a1().K0(0xFF6600);
    e0 qLabel = new e0("Quantity");
    qLabel.a1().K0(0xFF6600);
    quantityField = new v0() {
      @Override
      public void w7(String string) {
        super.w7(l.a(string, ",", "."));
        JobItemsScreen.this.U7();
      }
    };
    quantityField.n7(5);
    descriptionField = new v0();
    descriptionField.n7(2097152);
    priceField = new v0();
    priceField.n7(5);
    f scanButton = new f("Scan Item");
    scanButton.b7(new b_2() {
      @Override
      public void D(a_2 event) {
        String barcode;
        try {
          barcode = BarcodeScanner.scan();
        } catch (Exception ex) {
          // Scanning not supported
          barcode = Dialogs.showInputDialog("Scanning Not Supported",
              "Scanning is not available on this device. Please enter the item barcode manually.", 0);
        }
        // A cancelled scan or empty manual entry leaves the screen unchanged.
        if (!AppUtil.isEmpty(barcode)) {
          handleScannedBarcode(barcode);
        }
      }
    });
    // Add Item Button
    f addButton = new f("Add Item");
    addButton.b7(new b_2() {
      @Override
      public void D(a_2 event) {
        // Checks run in order: item, quantity, then description and price for service items. Each
        // failure shows a message and nothing is saved.
        if (AppUtil.isEmpty(itemSelector.M6())) {
          Dialogs.showMessage("Add Item", "Please select the item you want to add.");
          return;
        }
        if (AppUtil.isEmpty(quantityField.M6())) {
          Dialogs.showMessage("Add Item", "Please enter the quantity.");
          return;
        }
        String itemReferenceWarehouse = null;
        String warehouse = null;
        if (itemSelector.M6().contains("~")) {
          List<String> values = l.d(itemSelector.M6(), "~");
          itemReferenceWarehouse = values.get(0).trim();
          if (values.size() > 1) {
            warehouse = values.get(1).trim();
          }
        } else {
          itemReferenceWarehouse = itemSelector.M6();
        }
        // Only the text before the first ":" is used as the reference. Text that matches no stored
        // reference is rejected below.
        String selectorValue = itemReferenceWarehouse;
        if (selectorValue.contains(":")) {
          List<String> vValues = l.d(selectorValue, ":");
          selectorValue = vValues.get(0).trim();
        }
        Query itemQuery = new Query(QueryType.SELECT, ItemsEntity.class);
        itemQuery.addCondition(ItemsEntity.class, "itemReference", ComparisonOperator.EQUALS, selectorValue);
        ItemsEntity item = null;
        try {
          item = (ItemsEntity) AppController.getDatabase().selectOne(itemQuery, ItemsEntity.class);
        } catch (QueryException ex) {
        }
        if (item == null) {
          Dialogs.showMessage("Add Item", "Invalid Item Entered.");
          return;
        }
        if ("Service".equals((String) item.itemType.getValue())) {
          if (AppUtil.isEmpty(descriptionField.M6())) {
            Dialogs.showMessage("Add Item", "Please enter the description.");
            return;
          }
          if (AppUtil.isEmpty(priceField.M6())) {
            Dialogs.showMessage("Add Item", "Please enter the price.");
            return;
          }
        }
        UsedItemsEntity usedItem = new UsedItemsEntity();
        usedItem.itemId.set((String) item.itemId.value);
        usedItem.description.set((String) item.itemDescription.value);
        usedItem.jobRecordId.set(job.recordId.value);
        usedItem.quantityUsed.set(Double.valueOf(quantityField.M6()));
        usedItem.reference.set((String) item.itemReference.value);
        usedItem.itemType.set(item.itemType.getValue());
        usedItem.warehouse.set(warehouse);
        // Only the scheduled machine details form also records the quantity as quantityAvailable.
        if (formName.equalsIgnoreCase("ScheduledMachineDetailsForm")) {
          usedItem.quantityAvailable.set(Double.valueOf(quantityField.M6()));
        }
        if ("Service".equals((String) item.itemType.getValue())) {
          usedItem.serviceDescription.set(descriptionField.M6());
          Double price = Double.valueOf(l.a(priceField.M6().trim(), ",", "."));
          usedItem.servicePrice.set(price);
        }
        try {
          // The screen goes back to the parts list only after a successful save. If the write
          // fails, the user stays here with the entered values.
          AppController.getDatabase().save(usedItem);
          new PartsListForm(job, formName);
        } catch (WriteException ex) {
          Dialogs.showMessage("Item", "Failed to add  item to job.");
        }
      }
    });
    o itemPanel = new o(new b.a.q.e1.b_2(2));
    itemPanel.j8(true);
    itemPanel.s6(iLabel);
    itemPanel.s6(itemSelector);
    itemPanel.s6(scanButton);
    itemPanel.s6(qLabel);
    itemPanel.s6(quantityField);
    // Service items need an extra description and price, so those fields are added only for them.
    if (serviceItem) {
      MessageArea helpLabel = new MessageArea(lastItemReference + " is a general purpose item. Please provide an additional description and a price.", 3, 30);
      helpLabel.R5("DialogBody");
      helpLabel.q7(false);
      itemPanel.s6(helpLabel);
      itemPanel.s6(new e0("Description"));
      itemPanel.s6(descriptionField);
      itemPanel.s6(new e0("Price"));
      itemPanel.s6(priceField);
    }
    itemPanel.s6(addButton);
    u6("Center", itemPanel);
    o backPanel = new o(new b.a.q.e1.b_2(2));
    backPanel.j8(true);
    f backButton = new f("Back");
    backButton.b7(new b_2() {
      @Override
      public void D(a_2 event) {
        new PartsListForm(job, formName);
      }
    });
    o pPanelS = new o(new b.a.q.e1.b_2(2));
    pPanelS.s6(backButton);
    u6("South", pPanelS);
  }
}
