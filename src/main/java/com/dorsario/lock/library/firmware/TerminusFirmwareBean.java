/*
 * A plain holder for a firmware descriptor: one string plus two string lists, each set and read
 * through its own getter and setter. It has no validation, copying or default values, so any field
 * may be null.
 */
package com.dorsario.lock.library.firmware;

import java.util.List;

public class TerminusFirmwareBean {

	private String epCodeStr;
	private List<String> eppList;
	private List<String> codeList;
	
	public String getEpCodeStr() {
		return epCodeStr;
	}
	public void setEpCodeStr(String epCodeStr) {
		this.epCodeStr = epCodeStr;
	}
	
	public List<String> getEppList() {
		return eppList;
	}
	public void setEppList(List<String> eppList) {
		this.eppList = eppList;
	}
	public List<String> getCodeList() {
		return codeList;
	}
	public void setCodeList(List<String> codeList) {
		this.codeList = codeList;
	}
	@Override
	public String toString() {
		return "TerminusFirmwareBean [EpCodeStr=" + epCodeStr + ", EppList=" + eppList + ", CodeList=" + codeList + "]";
	}
	
}
