/*
 * Serializable holder of measurement counts per risk level, shared by the report types through
 * inheritance. riskAll is set on its own, and nothing here checks that it equals risk0 through
 * risk5 added together. For example, counts 3, 2, 1, 0, 0, 0 need the caller to set riskAll to 6
 * if a matching total is wanted.
 */
package com.talmelia.bean;

import java.io.Serializable;

/**
 * 报告里各风险等级的测量次数（周报告、月报告、24小时报告共用）
 */
public class RiskReport implements Serializable {

	private int riskAll;
	private int risk0;
	private int risk1;
	private int risk2;
	private int risk3;
	private int risk4;
	private int risk5;

	public int getRiskAll() {
		return riskAll;
	}

	public void setRiskAll(int riskAll) {
		this.riskAll = riskAll;
	}

	public int getRisk0() {
		return risk0;
	}

	public void setRisk0(int risk0) {
		this.risk0 = risk0;
	}

	public int getRisk1() {
		return risk1;
	}

	public void setRisk1(int risk1) {
		this.risk1 = risk1;
	}

	public int getRisk2() {
		return risk2;
	}

	public void setRisk2(int risk2) {
		this.risk2 = risk2;
	}

	public int getRisk3() {
		return risk3;
	}

	public void setRisk3(int risk3) {
		this.risk3 = risk3;
	}

	public int getRisk4() {
		return risk4;
	}

	public void setRisk4(int risk4) {
		this.risk4 = risk4;
	}

	public int getRisk5() {
		return risk5;
	}

	public void setRisk5(int risk5) {
		this.risk5 = risk5;
	}

}
