/*
 * Serializable record of one image's id, both paths and a selection flag that starts off.
 */
package com.brivanex.CPublic;

import java.io.Serializable;

public class ImageItem implements Serializable {  
	    	public String imageId;   
	        public String thumbnailPath;   
	        public String imagePath;   
	      	public boolean isSelected = false;  
}
