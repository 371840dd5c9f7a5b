/*
 * Defines an eleven-field record for an item tied to an integer jobRecordId. It has DOUBLE
 * quantityAvailable, quantityUsed and servicePrice fields, and string fields for id, status,
 * description, reference, type, service description and warehouse. Numeric fields start at 0 and
 * strings at null; addFields lists all eleven in declaration order, addKeyFields adds none, and
 * newFieldSet returns a new FieldSet over this record.
 */
package asd.mechanicapp.entity;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class UsedItemsEntity extends Record
{
    public Field jobRecordId;
    public Field itemId;
    public Field quantityAvailable;
    public Field quantityUsed;
    public Field status;
    public Field description;
    public Field reference;
    public Field itemType;
    public Field serviceDescription;
    public Field servicePrice;
    public Field warehouse;
    public UsedItemsEntity()
    {
        super("UsedItemsEntity");
    }
    @Override
    public void initFields() {
        jobRecordId = new Field(FieldType.INTEGER, "jobRecordId", 0);
        itemId = new Field(FieldType.STRING, "itemId", null);
        // Quantities are DOUBLE, so fractional amounts such as 2.5 fit.
        quantityAvailable = new Field(FieldType.DOUBLE, "quantityAvailable", 0d);
        quantityUsed = new Field(FieldType.DOUBLE, "quantityUsed", 0d);
        status = new Field(FieldType.STRING, "status", null);
        description = new Field(FieldType.STRING, "description", null);

        reference = new Field(FieldType.STRING, "reference", null);
        itemType = new Field(FieldType.STRING, "itemType", null);
        serviceDescription = new Field(FieldType.STRING, "serviceDescription", null);
        servicePrice = new Field(FieldType.DOUBLE, "servicePrice", 0d);
        warehouse = new Field(FieldType.STRING, "warehouse", null);

    }

    @Override
    protected void addFields(List<Field> fields) {
        // The order here matches initFields, and each entry must already be assigned there, or a
        // null is added.
        fields.add(jobRecordId);
        fields.add(itemId);
        fields.add(quantityAvailable);
        fields.add(quantityUsed);
        fields.add(status);
        fields.add(description);
        fields.add(reference);
        fields.add(itemType);
        fields.add(serviceDescription);
        fields.add(servicePrice);
        fields.add(warehouse);
    }

    @Override
    protected List<Field> addKeyFields(List<Field> keyFields) {
        return keyFields;
    }

    @Override
    public FieldSet newFieldSet() {
        return new FieldSet(this);
    }
}
