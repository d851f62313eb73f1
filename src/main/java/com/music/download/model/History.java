package com.music.download.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row holding one search keyword with a generated id.
 */
public class History {
	@DatabaseField(generatedId = true)
	public Integer id;
	@DatabaseField
	public String keyword;
}
