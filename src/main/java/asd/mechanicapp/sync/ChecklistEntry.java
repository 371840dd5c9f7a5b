/*
 * A plain bean for one checklist reading: asset number, checklist id, description, a numeric
 * reading and the threshold it is judged against, each with a getter and setter.
 */
package asd.mechanicapp.sync;

public class ChecklistEntry {
	private String assetNo;
	private String description, checkListId;
	private double reading, threshold;
	
	public String getDescription() {
		return description;
	}
	public double getThreshold() {
		return threshold;
	}
	public String getAssetNo() {
		return assetNo;
	}
	public String getCheckListId() {
		return checkListId;
	}
	public double getReading() {
		return reading;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}
	public void setAssetNo(String assetNo) {
		this.assetNo = assetNo;
	}
	public void setCheckListId(String checkListId) {
		this.checkListId = checkListId;
	}
	/**
	 * The parameter is named readingNo, but the value is stored in reading and comes back from
	 * getReading.
	 */
	public void setReading(double readingNo) {
		this.reading = readingNo;
	}
	//the following values are accepted but not stored
	public void setOperator(String operator) {
	}
	public void setNotes(String notes) {
	}
	public void setSignature(String signature) {
	}
	public void setLocation(String location) {
	}
	
	
}
