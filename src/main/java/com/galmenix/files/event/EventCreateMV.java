package com.galmenix.files.event;

import com.galmenix.files.common.CreateMVHolder;

public interface EventCreateMV {
	public boolean onCreateMV(int requestCode, CreateMVHolder holder);
}
