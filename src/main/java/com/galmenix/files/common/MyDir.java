/*
 * Supplies directory paths. YoutubeVideoAdapter reads only getDownloadDir and treats an empty
 * result as unset.
 */
package com.galmenix.files.common;

public interface MyDir {

	String getLocalDir();
	String getImageDir();
	String getVoiceDir();
    String getMVDir();
    String getBackgroundDir();
    String getDownloadDir();
}
