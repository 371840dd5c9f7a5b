package asd.mechanicapp.entity;

import app.framework.base.model.fields.Field;
import app.framework.base.model.fields.FieldType;
import app.framework.base.model.fields.RecordDescriptor;
import app.framework.base.model.records.Record;

import java.util.List;

public class EmployeesEntity extends Record{
	public Field employeeId; 
	 
	public Field employeeName;
	public Field department;
	
	@Override
	public RecordDescriptor createDescriptor() {
		return new RecordDescriptor(this);
	}

	@Override
	public void defineFields() {			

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
		keyFields.add(employeeId);
		return keyFields;
	}
	
	public EmployeesEntity(){
		super("EmployeesEntity");
	}
}
