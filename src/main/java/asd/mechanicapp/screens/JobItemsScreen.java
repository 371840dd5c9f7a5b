/*
 * Lets a user attach an item to a job. The constructor loads all items and a fresh copy of the job
 * from the local database, then builds a form with an item selector, a scan button, a quantity
 * field and, for items whose itemType is "Service", extra description and price fields. Choosing
 * or scanning an item goes through selectItem, which rebuilds the whole form only when the choice
 * switches between service and non-service; the selectedItem, lastItemReference and serviceItem
 * fields carry state across that rebuild. Add Item validates the input, looks the item up again
 * and saves a UsedItemsEntity linked to the job before opening PartsListForm.
 */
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

import java.util.List;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.util.StringUtil;
import com.codename1.ui.TextArea;

public class JobItemsScreen extends BaseForm {
  private JobsEntity job;
  /**
   * All items from the database, loaded once in the constructor and handed to every new
   * ItemSelector; it stays null if the query throws.
   */
  private List<ItemsEntity> items;
  private ItemSelector itemSelector;
  private TextField quantityField;
  private TextField descriptionField;
  private TextField priceField;
  /**
   * True while the chosen item is a service item; buildContent adds the description and price
   * fields only when it is set.
   */
  private boolean serviceItem = false;
  /**
   * Reference of the item last accepted by selectItem, used to skip a repeated choice of the same
   * item and shown in the service help text.
   */
  private String lastItemReference;
  /**
   * Selector text restored after a rebuild, in the form "reference: description" with an optional
   * "~warehouse" suffix.
   */
  private String selectedItem;
  /**
   * Name of the screen that opened this one; passed on to PartsListForm and compared with
   * "ScheduledMachineDetailsForm" when saving.
   */
  private String formName;

  public JobItemsScreen(JobsEntity job, String formName) {
    super("Items", true, false);
    Query query = new Query(QueryType.SELECT, ItemsEntity.class);
    try {
      items = AppController.getDatabase().selectList(query, ItemsEntity.class);
    } catch (QueryException ex) {
    }
    // The job is read again by recordID so the form works on the database copy; if the lookup
    // throws or finds nothing, the job passed in is used.
    Query jobQuery = new Query(QueryType.SELECT, JobsEntity.class);
    jobQuery.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, job.recordId.value);
    JobsEntity dbJob = null;
    try {
      dbJob = AppController.getDatabase()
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
    showOrRevalidate();
  }

  /**
   * Parses a selector value of the form "reference: description~warehouse". For "A100: Bolt~WH1"
   * the warehouse is "WH1", value becomes "A100: Bolt" and the reference is "A100". Empty values
   * are ignored.
   */
  private void selectItem(String value) {
    if (!AppUtil.isEmpty(value)) {
      String warehouse = null;
      if (value.contains("~")) {
        List<String> iValues = StringUtil.tokenize(value, "~");
        value = iValues.get(0).trim();
        if (iValues.size() > 1) {
          warehouse = iValues.get(1).trim();
        }
      }
      List<String> vValues = StringUtil.tokenize(value, ":");
      String reference = vValues.get(0).trim();
      // A reference equal to the last one does no database work and cannot trigger a rebuild.
      if (lastItemReference == null || !lastItemReference.equals(reference)) {
        Query query = new Query(QueryType.SELECT,
            ItemsEntity.class);
        query.addCondition(ItemsEntity.class, "itemReference", ComparisonOperator.EQUALS, reference);
        ItemsEntity item = null;
        try {
          item = AppController.getDatabase().selectOne(
              query, ItemsEntity.class);
        } catch (QueryException ex) {
        }
        if (item != null) {
          // The warehouse suffix is added back, so the selector restored after a rebuild keeps it.
          selectedItem = warehouse == null ? value : value + "~" + warehouse;
          // These fields are updated even when no rebuild follows, so choosing the same item again
          // later is skipped.
          lastItemReference = reference;
          // The form is rebuilt only when the item's service status differs from serviceItem: a
          // service item after a normal one adds the extra fields, a normal item after a service
          // one removes them, and any other choice returns here.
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
          // removeAll must come before buildContent, which adds fresh components to Center and
          // South; the new fields start empty and only the selector value is restored.
          removeAll();
          buildContent();
          showOrRevalidate();
        }
      }
    }
  }

  /**
   * Looks the scanned code up as either an item ID or an item reference, after splitting off any
   * "~warehouse" suffix the same way selectItem does.
   */
  private void handleScannedBarcode(String barcode) {
    String warehouse = null;
    if (barcode.contains("~")) {
      List<String> values = StringUtil.tokenize(barcode, "~");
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
      item = AppController.getDatabase().selectOne(bQuery,
          ItemsEntity.class);
    } catch (QueryException ex) {
    }
    if (item != null) {
      if (AppUtil.isEmpty(warehouse)) {
        // The selector shows the found item's "reference: description" text, and selectItem runs
        // on the same text so the service check and rebuild happen as for a manual choice.
        itemSelector.setSelectedValue((String) item.itemReference.value + ": " + item.itemDescription.getValue());
        selectItem((String) item.itemReference.value + ": " + item.itemDescription.getValue());
      } else {
        itemSelector.setSelectedValue((String) item.itemReference.value + ": " + item.itemDescription.getValue() + "~" + warehouse);
        selectItem((String) item.itemReference.value + ": " + item.itemDescription.getValue() + "~" + warehouse);
      }
    } else {
      Dialogs.showMessage("Item", "Failed to find item with scanned bar code.");
    }
  }

  @Override
  protected void buildContent() {
    setLayout(new BorderLayout());
    // A new selector over the shared items list is made on every build; the one it replaces is
    // dropped by removeAll.
    itemSelector = new ItemSelector(items, "itemReference", "itemDescription");
    itemSelector.addChoiceListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        String value = ((ItemSelector) event.getSource()).getText();
        selectItem(value);
      }
    });
    // Restores the choice made before a rebuild.
    if (selectedItem != null) {
      itemSelector.setSelectedValue(selectedItem);
    }
    Label iLabel = new Label("Item");
    iLabel.getAllStyles().setFgColor(0xFF6600);
    Label qLabel = new Label("Quantity");
    qLabel.getAllStyles().setFgColor(0xFF6600);
    // setText is overridden so commas become dots before the text is stored, letting
    // Double.valueOf read it; "2,5" is stored as "2.5". The form is revalidated after each change.
    quantityField = new TextField() {
      @Override
      public void setText(String string) {
        super.setText(StringUtil.replaceAll(string, ",", "."));
        JobItemsScreen.this.showOrRevalidate();
      }
    };
    quantityField.setConstraint(TextArea.DECIMAL);
    descriptionField = new TextField();
    descriptionField.setConstraint(TextArea.INITIAL_CAPS_SENTENCE);
    priceField = new TextField();
    priceField.setConstraint(TextArea.DECIMAL);
    Button scanButton = new Button("Scan Item");
    scanButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        String barcode;
        // Any exception from the scanner is taken to mean scanning is unavailable, and the user is
        // asked to type the barcode instead; an empty result from either path is ignored.
        try {
          barcode = BarcodeScanner.scan();
        } catch (Exception ex) {
          // Scanning not supported
          barcode = Dialogs.showInputDialog("Scanning Not Supported",
              "Scanning is not available on this device. Please enter the item barcode manually.", 0);
        }
        if (!AppUtil.isEmpty(barcode)) {
          handleScannedBarcode(barcode);
        }
      }
    });
    // Add Item Button
    Button addButton = new Button("Add Item");
    addButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // Checks run in order and stop at the first missing value: the item first, then the
        // quantity.
        if (AppUtil.isEmpty(itemSelector.getText())) {
          Dialogs.showMessage("Add Item", "Please select the item you want to add.");
          return;
        }
        if (AppUtil.isEmpty(quantityField.getText())) {
          Dialogs.showMessage("Add Item", "Please enter the quantity.");
          return;
        }
        String itemReferenceWarehouse = null;
        String warehouse = null;
        // The text after "~" becomes the warehouse saved with the used item; text without "~"
        // leaves the warehouse null.
        if (itemSelector.getText().contains("~")) {
          List<String> values = StringUtil.tokenize(itemSelector.getText(), "~");
          itemReferenceWarehouse = values.get(0).trim();
          if (values.size() > 1) {
            warehouse = values.get(1).trim();
          }
        } else {
          itemReferenceWarehouse = itemSelector.getText();
        }
        String selectorValue = itemReferenceWarehouse;
        // Only the part before ":" is used as the reference, so "A100: Bolt" looks up "A100".
        if (selectorValue.contains(":")) {
          List<String> vValues = StringUtil.tokenize(selectorValue, ":");
          selectorValue = vValues.get(0).trim();
        }
        Query itemQuery = new Query(QueryType.SELECT, ItemsEntity.class);
        itemQuery.addCondition(ItemsEntity.class, "itemReference", ComparisonOperator.EQUALS, selectorValue);
        ItemsEntity item = null;
        try {
          item = AppController.getDatabase().selectOne(itemQuery, ItemsEntity.class);
        } catch (QueryException ex) {
        }
        if (item == null) {
          Dialogs.showMessage("Add Item", "Invalid Item Entered.");
          return;
        }
        // Description and price are required only for service items, matching the fields
        // buildContent shows while serviceItem is true.
        if ("Service".equals((String) item.itemType.getValue())) {
          if (AppUtil.isEmpty(descriptionField.getText())) {
            Dialogs.showMessage("Add Item", "Please enter the description.");
            return;
          }
          if (AppUtil.isEmpty(priceField.getText())) {
            Dialogs.showMessage("Add Item", "Please enter the price.");
            return;
          }
        }
        UsedItemsEntity usedItem = new UsedItemsEntity();
        usedItem.itemId.set((String) item.itemId.value);
        usedItem.description.set((String) item.itemDescription.value);
        usedItem.jobRecordId.set(job.recordId.value);
        usedItem.quantityUsed.set(Double.valueOf(quantityField.getText()));
        usedItem.reference.set((String) item.itemReference.value);
        usedItem.itemType.set(item.itemType.getValue());
        usedItem.warehouse.set(warehouse);
        // quantityAvailable is filled with the used quantity only when the caller is
        // ScheduledMachineDetailsForm, compared without regard to case.
        if (formName.equalsIgnoreCase("ScheduledMachineDetailsForm")) {
          usedItem.quantityAvailable.set(Double.valueOf(quantityField.getText()));
        }
        if ("Service".equals((String) item.itemType.getValue())) {
          usedItem.serviceDescription.set(descriptionField.getText());
          // Price commas are turned into dots here as well, since priceField does not override
          // setText; "12,50" is saved as 12.5.
          Double price = Double.valueOf(StringUtil.replaceAll(priceField.getText().trim(), ",", "."));
          usedItem.servicePrice.set(price);
        }
        try {
          // PartsListForm opens only after a successful save; on a WriteException the user stays
          // on this form with the input kept.
          AppController.getDatabase().save(usedItem);
          new PartsListForm(job, formName);
        } catch (WriteException ex) {
          Dialogs.showMessage("Item", "Failed to add  item to job.");
        }
      }
    });
    Container itemPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    itemPanel.setScrollableY(true);
    itemPanel.add(iLabel);
    itemPanel.add(itemSelector);
    itemPanel.add(scanButton);
    itemPanel.add(qLabel);
    itemPanel.add(quantityField);
    // The help text uses lastItemReference, which selectItem set before the rebuild that made
    // serviceItem true.
    if (serviceItem) {
      MessageArea helpLabel = new MessageArea(lastItemReference + " is a general purpose item. Please provide an additional description and a price.", 3, 30);
      helpLabel.setUIID("DialogBody");
      helpLabel.setEditable(false);
      itemPanel.add(helpLabel);
      itemPanel.add(new Label("Description"));
      itemPanel.add(descriptionField);
      itemPanel.add(new Label("Price"));
      itemPanel.add(priceField);
    }
    itemPanel.add(addButton);
    add("Center", itemPanel);
    Container backPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    backPanel.setScrollableY(true);
    Button backButton = new Button("Back");
    backButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // Back returns to the parts list for the same job and caller without saving anything.
        new PartsListForm(job, formName);
      }
    });
    Container buttonPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    buttonPanel.add(backButton);
    add("South", buttonPanel);
  }
}
