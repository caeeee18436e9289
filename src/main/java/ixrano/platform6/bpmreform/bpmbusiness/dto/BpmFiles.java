/*
 * Holds one attachment record: its name, type, size and raw bytes, the process definition,
 * activity and entry it belongs to, and storage, secrecy and creation details. It is a plain bean
 * with a getter and setter per field and no other logic. BusinessService takes it as the query
 * argument of getBpmFiles and getBpmDesignerFiles and returns lists of it, so one instance may act
 * as a filter or as a result.
 */
package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.util.Date;

public class BpmFiles{

	private String id;
	private String attachName;
	private byte[]  attachBlob;
	private String attachType;
	private Integer attachSize;
	private String processDefineid;
	private String processActivityname;
	private String processEntryid;
	private String uploadPath;
	private String secretLevel;
	private String fastdfsLocation;
	private Date creationDate;
	private String createdBy;
	private String creationDateString;
	private String createdByString;
	private String secretLevelString;
	
	
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id= id;
	}
	public String getAttachName()
	{
		return attachName;
	}
	public void setAttachName(String attachName)
	{
		this.attachName=attachName;
	}
	/**
	 * Returns the same array that was set, not a copy, so changing its bytes changes this record
	 * too.
	 */
	public byte[] getAttachBlob()
	{
		return attachBlob;
	}
	public void setAttachBlob(byte[] attachBlob)
	{
		this.attachBlob=attachBlob;
	}
	public String getAttachType()
	{
		return attachType;
	}
	public void setAttachType(String attachType)
	{
		this.attachType=attachType;
	}
	/**
	 * Integer rather than int, so a record whose size was never set returns null instead of 0.
	 */
	public Integer getAttachSize()
	{
		return attachSize;
	}
	public void setAttachSize(Integer attachSize)
	{
		this.attachSize=attachSize;
	}
	public String getProcessDefineid()
	{
		return processDefineid;
	}
	public void setProcessDefineid(String processDefineid)
	{
		this.processDefineid=processDefineid;
	}
	public String getProcessActivityname()
	{
		return processActivityname;
	}
	public void setProcessActivityname(String processActivityname)
	{
		this.processActivityname=processActivityname;
	}
	public String getProcessEntryid()
	{
		return processEntryid;
	}
	public void setProcessEntryid(String processEntryid)
	{
		this.processEntryid=processEntryid;
	}
	public String getUploadPath() {
		return uploadPath;
	}
	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}
	public String getSecretLevel() {
		return secretLevel;
	}
	public void setSecretLevel(String secretLevel) {
		this.secretLevel = secretLevel;
	}
	public String getFastdfsLocation() {
		return fastdfsLocation;
	}
	public void setFastdfsLocation(String fastdfsLocation) {
		this.fastdfsLocation = fastdfsLocation;
	}

	/**
	 * The Date object is shared with the caller, not copied.
	 */
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * The fields ending in String are set separately. Nothing here keeps creationDateString,
	 * createdByString or secretLevelString in step with creationDate, createdBy or secretLevel.
	 */
	public String getCreationDateString() {
		return creationDateString;
	}

	public void setCreationDateString(String creationDateString) {
		this.creationDateString = creationDateString;
	}

	public String getCreatedByString() {
		return createdByString;
	}

	public void setCreatedByString(String createdByString) {
		this.createdByString = createdByString;
	}

	public String getSecretLevelString() {
		return secretLevelString;
	}

	public void setSecretLevelString(String secretLevelString) {
		this.secretLevelString = secretLevelString;
	}
}
