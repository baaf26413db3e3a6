/*
 * Models one product application, with its approval, return-visit and repayment details, as a
 * plain bean of getters and setters. The outer object carries application-level values, most of
 * them as Strings. The nested Repays class holds one row of a repayment plan, and an application
 * keeps its rows in the repays list. Nothing is computed or validated: each setter stores its
 * argument unchanged, and the getters for materials and repays return the stored array and list
 * themselves. Unlike LoanPojo, neither class here implements Serializable.
 */
package com.quavito.oneloan.entity;

import java.util.ArrayList;

/**
 * 产品申请列表实体类
 * 
 */
public class ProductEntity {
	//产品id
	private int rid;
	//申请id
	private String bidId;
	//产品名称
	private String productName;
	//创建时间
	private String createdTime;
	//产品额度
	private String productQuota;
	//回访状态，是否核查
	private String hasInspect;
	//产品状态
	private String status;
	//回访人员-id号
	private String inspectorIdNum;
	//回访人员-名字
	private String inspectorName;
	//回访人员-手机号
	private String inspectorMobile;
	//回访时间
	private String inspectTime;
	//申请-借款金额
	private String loanAmt;
	//申请-借款期限
	private String loanTerm;
	//申请-借款用途
	private String loanPurpose;
	//申请书审核时间
	private String approvedTime;
	//是否审核通过
	private String hasApproved;
	//申请审核通过金额
	private String approvedAmt;
	//申请审核通过期限(暂定 【月】)
	private String approvedTerm;
	//是否购房
	private String hasHouse;
	//是否本地人
	private String nativeAddress;
	//年收入
	private String yearlySalary;
	//项目名字
	private String propsNameFirst;
	//数量,进度
	private String propsValueFirst;
	//承载方式
	private String propsNameSecond;
	//率
	private String propsValueSecond;
	/**
	 * An int that is 0 when unset, whereas each Repays row keeps its own deplayDayOfRepay as a
	 * String, so comparing or summing the two needs a parse first.
	 */
	private int deplayDayOfRepay;
	//需要上传的资料
	private String[] materials;
	/**
	 * guarantors and fee are each a single String; fee is text here but a double in LoanEntity and
	 * LoanPojo.
	 */
	private String guarantors;
	private String fee;
	private String monthlyPayment;//月还款金额
	/**
	 * Stored as a float, while LoanEntity and LoanPojo hold monthlyRate as a String, so values
	 * copied across need converting, and a float keeps only about seven significant digits.
	 */
	private float monthlyRate;//利率
	/**
	 * Returns the stored array itself; a caller that changes an element changes this entity, and
	 * the result is null until setMaterials has been called.
	 */
	public String[] getMaterials() {
		return materials;
	}

	public void setMaterials(String[] materials) {
		this.materials = materials;
	}
	

	public float getMonthlyRate() {
		return monthlyRate;
	}

	public void setMonthlyRate(float monthlyRate) {
		this.monthlyRate = monthlyRate;
	}

	public String getProductName() {
		return productName;
	}


	public void setProductName(String productName) {
		this.productName = productName;
	}


	public String getProductQuota() {
		return productQuota;
	}


	public void setProductQuota(String productQuota) {
		this.productQuota = productQuota;
	}


	public String getProductScope() {
		return productScope;
	}


	public void setProductScope(String productScope) {
		this.productScope = productScope;
	}


	public String getProductTarget() {
		return productTarget;
	}


	public void setProductTarget(String productTarget) {
		this.productTarget = productTarget;
	}

	/**
	 * productScope and productTarget are declared here, after the accessors that use them, which
	 * Java allows; both start as null.
	 */
	private String productScope;
	private String productTarget;


	public String getCreatedTime() {
		return createdTime;
	}


	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}


	public String getInspectTime() {
		return inspectTime;
	}


	public void setInspectTime(String inspectTime) {
		this.inspectTime = inspectTime;
	}


	public String getInspectorIdNum() {
		return inspectorIdNum;
	}


	public void setInspectorIdNum(String inspectorIdNum) {
		this.inspectorIdNum = inspectorIdNum;
	}


	public String getInspectorName() {
		return inspectorName;
	}


	public void setInspectorName(String inspectorName) {
		this.inspectorName = inspectorName;
	}


	public String getInspectorMobile() {
		return inspectorMobile;
	}


	public void setInspectorMobile(String inspectorMobile) {
		this.inspectorMobile = inspectorMobile;
	}


	public String getLoanAmt() {
		return loanAmt;
	}


	public void setLoanAmt(String loanAmt) {
		this.loanAmt = loanAmt;
	}


	public String getLoanPurpose() {
		return loanPurpose;
	}


	public void setLoanPurpose(String loanPurpose) {
		this.loanPurpose = loanPurpose;
	}


	public String getLoanTerm() {
		return loanTerm;
	}


	public void setLoanTerm(String loanTerm) {
		this.loanTerm = loanTerm;
	}


	public String getHasInspect() {
		return hasInspect;
	}


	public void setHasInspect(String hasInspect) {
		this.hasInspect = hasInspect;
	}

	public String getApprovedTime() {
		return approvedTime;
	}

	public void setApprovedTime(String approvedTime) {
		this.approvedTime = approvedTime;
	}

	public String getHasHouse() {
		return hasHouse;
	}

	public void setHasHouse(String hasHouse) {
		this.hasHouse = hasHouse;
	}

	public String getNativeAddress() {
		return nativeAddress;
	}

	public void setNativeAddress(String nativeAddress) {
		this.nativeAddress = nativeAddress;
	}

	public String getPropsNameFirst() {
		return propsNameFirst;
	}

	public void setPropsNameFirst(String propsNameFirst) {
		this.propsNameFirst = propsNameFirst;
	}

	public String getPropsNameSecond() {
		return propsNameSecond;
	}

	public void setPropsNameSecond(String propsNameSecond) {
		this.propsNameSecond = propsNameSecond;
	}

	public String getReleasedTime() {
		return releasedTime;
	}

	public void setReleasedTime(String releasedTime) {
		this.releasedTime = releasedTime;
	}

	/**
	 * Returns the live list, so adding or removing rows through the result changes this entity; it
	 * is null until setRepays runs, so iterating it without a check throws NullPointerException.
	 */
	public ArrayList<Repays> getRepays() {
		return repays;
	}

	public void setRepays(ArrayList<Repays> repays) {
		this.repays = repays;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInspectorPicUri() {
		return inspectorPicUri;
	}

	public void setInspectorPicUri(String inspectorPicUri) {
		this.inspectorPicUri = inspectorPicUri;
	}
	
	
	public String getHasApproved() {
		return hasApproved;
	}

	public void setHasApproved(String hasApproved) {
		this.hasApproved = hasApproved;
	}

	public String getApprovedAmt() {
		return approvedAmt;
	}

	public void setApprovedAmt(String approvedAmt) {
		this.approvedAmt = approvedAmt;
	}

	public String getApprovedTerm() {
		return approvedTerm;
	}

	public void setApprovedTerm(String approvedTerm) {
		this.approvedTerm = approvedTerm;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getPreRelease() {
		return preRelease;
	}

	public void setPreRelease(String preRelease) {
		this.preRelease = preRelease;
	}

	public int getDeplayDayOfRepay() {
		return deplayDayOfRepay;
	}

	public void setDeplayDayOfRepay(int deplayDayOfRepay) {
		this.deplayDayOfRepay = deplayDayOfRepay;
	}

	public String getYearlySalary() {
		return yearlySalary;
	}

	public void setYearlySalary(String yearlySalary) {
		this.yearlySalary = yearlySalary;
	}

	public String getPropsValueFirst() {
		return propsValueFirst;
	}

	public void setPropsValueFirst(String propsValueFirst) {
		this.propsValueFirst = propsValueFirst;
	}

	public String getPropsValueSecond() {
		return propsValueSecond;
	}

	public void setPropsValueSecond(String propsValueSecond) {
		this.propsValueSecond = propsValueSecond;
	}

	public String getBidId() {
		return bidId;
	}

	public void setBidId(String bidId) {
		this.bidId = bidId;
	}

	public String getFee() {
		return fee;
	}


	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getMonthlyPayment() {
		return monthlyPayment;
	}

	public void setMonthlyPayment(String monthlyPayment) {
		this.monthlyPayment = monthlyPayment;
	}

	public String getGuarantors() {
		return guarantors;
	}

	public void setGuarantors(String guarantors) {
		this.guarantors = guarantors;
	}

	/**
	 * inspectorPicUri, preRelease and releasedTime are Strings declared after all the accessors;
	 * every time in this class is kept as text, so no date parsing or ordering happens here.
	 */
	private String inspectorPicUri;
	private String preRelease;
	private String releasedTime;
	/**
	 * Rows are of the static nested Repays type below, which can be created on its own, without an
	 * enclosing ProductEntity instance.
	 */
	private ArrayList<Repays> repays;
	/**
	 * 还款明细实体类
	 *
	 */
	public static class Repays {

		//标id
		private int bidId;
		//费用明细（本金/利息/罚金）,1：本金
		private int transTypeId;
		//还款明细相关的用户id（还款人/债权人），0为平台
		private int creditorUserId;
		//还第几期，从0开始
		private int termth;
		//还款明细id
		private int rowId;
		//还款金额
		private String repayAmt;
		//还款时间
		private String repayDate;
		//还款状态
		private String stauts;

		//逾期罚款
		private String penaltyAmt;
		//当期总还款金额
		private String totalRepayAmt;
		//　逾期天数
		private String deplayDayOfRepay;

		/**
		 * Rows carry bidId as an int, while the outer ProductEntity stores bidId as a String, so
		 * matching rows to an application needs one side converted, for example with
		 * Integer.parseInt on the outer value.
		 */
		public int getBidId() {
			return bidId;
		}

		public void setBidId(int bidId) {
			this.bidId = bidId;
		}

		public int getTransTypeId() {
			return transTypeId;
		}

		public void setTransTypeId(int transTypeId) {
			this.transTypeId = transTypeId;
		}

		public int getCreditorUserId() {
			return creditorUserId;
		}

		public void setCreditorUserId(int creditorUserId) {
			this.creditorUserId = creditorUserId;
		}

		/**
		 * With zero-based counting, the third installment of a plan has termth 2, so showing term
		 * numbers that start at 1 means adding 1.
		 */
		public int getTermth() {
			return termth;
		}

		public void setTermth(int termth) {
			this.termth = termth;
		}

		public int getRowId() {
			return rowId;
		}

		public void setRowId(int rowId) {
			this.rowId = rowId;
		}

		public String getRepayAmt() {
			return repayAmt;
		}

		public void setRepayAmt(String repayAmt) {
			this.repayAmt = repayAmt;
		}

		public String getRepayDate() {
			return repayDate;
		}

		public void setRepayDate(String repayDate) {
			this.repayDate = repayDate;
		}

		/**
		 * Under JavaBeans naming this getter exposes a property called stauts, which differs from
		 * the outer class's status property.
		 */
		public String getStauts() {
			return stauts;
		}

		public void setStauts(String stauts) {
			this.stauts = stauts;
		}

		public String getPenaltyAmt() {
			return penaltyAmt;
		}

		public void setPenaltyAmt(String penaltyAmt) {
			this.penaltyAmt = penaltyAmt;
		}

		/**
		 * totalRepayAmt and penaltyAmt are Strings, and nothing here adds them up, so
		 * totalRepayAmt is whatever value was set rather than a sum of repayAmt and penaltyAmt.
		 */
		public String getTotalRepayAmt() {
			return totalRepayAmt;
		}

		public void setTotalRepayAmt(String totalRepayAmt) {
			this.totalRepayAmt = totalRepayAmt;
		}

		public String getDeplayDayOfRepay() {
			return deplayDayOfRepay;
		}

		public void setDeplayDayOfRepay(String deplayDayOfRepay) {
			this.deplayDayOfRepay = deplayDayOfRepay;
		}

		/**
		 * Prints only transTypeId, creditorUserId, termth, rowId, repayAmt, repayDate and stauts,
		 * leaving out bidId, penaltyAmt, totalRepayAmt and deplayDayOfRepay. A row with repayAmt
		 * 100.00 and everything else unset prints as Repays{transTypeId=0, creditorUserId=0,
		 * termth=0, rowId=0, repayAmt='100.00', repayDate='null', stauts='null'}.
		 */
		@Override
		public String toString() {
			return "Repays{" +
					"transTypeId=" + transTypeId +
					", creditorUserId=" + creditorUserId +
					", termth=" + termth +
					", rowId=" + rowId +
					", repayAmt='" + repayAmt + '\'' +
					", repayDate='" + repayDate + '\'' +
					", stauts='" + stauts + '\'' +
					'}';
		}
	}

}
