package com.zalvavex.scale.bean;

import com.orm.SugarRecord;

/**
 * The last JSON reply of a request, under the request's name (methodname), for showing it offline.
 */
public class Jsonresutlstring extends SugarRecord {

	private String methodname;
	private String jsonobject;

	public void setMethodname(String methodname) {
		this.methodname = methodname;
	}

	public String getJsonobject() {
		return jsonobject;
	}

	public void setJsonobject(String jsonobject) {
		this.jsonobject = jsonobject;
	}
}
