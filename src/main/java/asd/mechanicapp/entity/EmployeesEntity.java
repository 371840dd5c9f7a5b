/*
 * Record for an employee: three string fields that default to null, listed by addFields in
 * declaration order. employeeId is the single key field.
 */
package asd.mechanicapp.entity;

import app.model.core.Field;
import app.model.core.FieldType;
import app.model.core.FieldSet;
import app.model.core.Record;

import java.util.List;

public class EmployeesEntity extends Record{
	public Field employeeId; 
	 
	public Field employeeName;
	public Field department;
	
	@Override
	public FieldSet newFieldSet() {
		return new FieldSet(this);
	}

	@Override
	public void initFields() {			

		employeeId = new Field(FieldType.STRING, "employeeId", null);
		 
		employeeName = new Field(FieldType.STRING, "employeeName", null);
		 
		department = new Field(FieldType.STRING, "department", null);
		 
	}

	@Override
	protected void addFields(List<Field> fields) {
		fields.add(employeeId);
		fields.add(employeeName);
		fields.add(department);		
	}

	@Override
	protected List<Field> addKeyFields(List<Field> keyFields) {
		// employeeId alone identifies the record. JobsEntity stores an employeeId value of the
		// same name.
		keyFields.add(employeeId);
		return keyFields;
	}
	
	public EmployeesEntity(){
		super("EmployeesEntity");
	}
}
