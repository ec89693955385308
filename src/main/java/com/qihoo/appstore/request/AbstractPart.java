/*
 * Stores the four descriptive strings of a multipart request part and serves them through Part's
 * getters. Only name is required: the constructor rejects a null name with
 * IllegalArgumentException, while value, type and description may be null.
 */
package com.qihoo.appstore.request;

public abstract class AbstractPart extends Part {

	private String name;

	private String value;

	private String type;

	private String description;

	AbstractPart(String name, String value, String type, String description) {

		if (name == null) {

			throw new IllegalArgumentException("Name must not be null");
		}
		this.name = name;
		this.value = value;
		this.type = type;
		this.description = description;
	}

	@Override
	public String getName() {

		return name;
	}

	@Override
	public String getValue() {

		return value;
	}

	@Override
	public String getType() {

		return type;
	}

	@Override
	public String getDescription() {

		return description;
	}
}
