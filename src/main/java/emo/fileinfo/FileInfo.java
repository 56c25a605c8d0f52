package emo.fileinfo;

/**
 * Plain holder of document properties. Most fields have only a getter or only a setter, so a value
 * set here cannot be read back through this class, and the unset ones stay null or zero.
 */
public  class FileInfo {
	private String title;
	private String[] sheets; // 表格信息
	private String[] images; // 图片
	private String author; // 作者
	/**
	 * Kept apart from author; setAuthors fills only this array and getAuthor never reads it.
	 */
	private String authors[]; // 作者
	private String subject; // 主题信息
	private String company; // 公司
	private String manager; // 经理
	private String category; // 类别
	private String[] tags; // 标记
	private String comments; // 注释
	private String hyperlinks; // 超链接
	private String revision; // 修订号
	private String lastSaved; // 最后保存时间
	private String keywords; // 关键字
	private String template; // 模板
	private int pages; // 页数
	private String created; // 创建日期
	private String modified; // 最后修改时间

	/**
	 * Only readable through getSize; nothing shown here assigns it, so it stays 0 unless set
	 * elsewhere.
	 */
	private long size; 

	public String getTitle() {
		return title;
	}

	public void setAuthors(String[] authors) {
		this.authors = authors;
	}

	public String getCategory() {
		return category;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public String getComments() {
		return comments;
	}

	public void setSheets(String[] sheets) {
		this.sheets = sheets;
	}

	public String getTemplate() {
		return template;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public String getRevision() {
		return revision;
	}

	public String getHyperlinks() {
		return hyperlinks;
	}

	public String getAuthor() {
		return author;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getManager() {
		return manager;
	}

	public String getSubject() {
		return subject;
	}

	public String getModified() {
		return modified;
	}

	public String getCompany() {
		return company;
	}

	public String getCreated() {
		return created;
	}

	public String getLastSaved() {
		return lastSaved;
	}

	public long getSize() {
		return size;
	}

	public int getPages() {
		return pages;
	}


	/** Names of the document's links of the local kind (type 1). */
	private String[] localNames;
	/** Names of the document's links of the selected kind (type 2). */
	private String[] selectedNames;
	/** Names of the document's links of the trace kind (type 3). */
	private String[] traceNames;

	public void setLocalNames(String[] names) {
		this.localNames = names;
	}

	public String[] getLocalNames() {
		return localNames;
	}

	public void setSelectedNames(String[] names) {
		this.selectedNames = names;
	}

	public String[] getSelectedNames() {
		return selectedNames;
	}

	public void setTraceNames(String[] names) {
		this.traceNames = names;
	}

	public String[] getTraceNames() {
		return traceNames;
	}
}
