/*
 * Plain holder that groups image entries under a bucket name with a count.
 */
package com.brivanex.CPublic;

import java.util.List;

public class ImageBucket {
    public int count = 0;   
	public String bucketName;   
	public List<ImageItem> imageList; 
}
