/*
 * Keeps decoded bitmaps in memory behind soft references and tracks a version timestamp for each
 * image, parsed from a "time=" marker in its name. At class load it walks the image version folder
 * recursively, keeping the largest timestamp found for each name prefix, and only then creates the
 * shared INSTANCE. getBitmap first rewrites a requested name to the newest recorded version. It
 * then looks for the bitmap in the map and, if missing, loads it from the cache folder and stores
 * it. cacheBitmap and saveBitmap also update the timestamp table. Map keys are names after
 * SoltaviaUtils.stripUrlPrefix, and thumbnails share the map under a "!thumb" suffix.
 */
package com.soltavia.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache
{
    //当前记录的照片修改时间戳
    private static Map<String, Long> TIMESTAMPS = new HashMap<String, Long>();
    // bitmap的软引用列表
    private Map<String, SoftReference<Bitmap>> bitmapCache = null;
    // 单件对象
    public static BitmapCache INSTANCE = null;

    /**
     * This block must stay below the TIMESTAMPS and INSTANCE declarations. Static initializers run
     * in source order, so TIMESTAMPS has to exist before the scan fills it, and INSTANCE's "=
     * null" would otherwise run after the block and wipe out the instance.
     */
    static
    {
    	//加载本地的时间戳
    	loadTimestamps(AppConstants.IMAGE_VERSION_DIR_PATH);
    	//初始化单例
    	INSTANCE = new BitmapCache();
    }

    private static void loadTimestamps(String imageDir)
    {
    	scanTimestamps(imageDir);
    }
    
    /**
     * Returns true for any non-null path with the marker anywhere in it. For example,
     * "a.pngtime=5" gives true and "a.png" gives false.
     */
    public static boolean hasTimestamp(String path)
    {
    	if(path != null && path.contains("time="))
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    private static void scanTimestamps(String fullPath)
    {
    	File f = new File(fullPath);
    	if(f.exists())
    	{
    		if(f.isDirectory())
    		{
    			String[] subPaths = f.list();
    			if(subPaths == null || subPaths.length == 0)
    			{
    				return;
    			}
    			for(int i = 0; i < subPaths.length; ++i)
    			{
    				String childPath;
    				// Inserts a separator only when the parent path lacks one, so both "dir" and
    				// "dir/" yield "dir/child".
    				if(fullPath.endsWith(File.separator))
    				{
    					childPath = fullPath + subPaths[i];
    				}
                    else
                    {
                        childPath = fullPath + File.separator + subPaths[i];
                    }
    				
    				scanTimestamps(childPath);
    			}
    		}
    		else
    		{
    			String fileName = f.getName();
    			try
    			{
    				//检测这个文件是否包含版本号
    				String[] parts = fileName.split("time=");
    				// String.split drops trailing empty pieces, so a name must contain the marker
    				// once and have text after it. For example, "avatar_12time=1700.woniu" splits
    				// into "avatar_12" and "1700.woniu", while "abctime=" gives one part and is
    				// skipped.
    				if(parts != null && parts.length == 2)
    				{
    					// The ".woniu" suffix is removed before parsing, turning "1700.woniu" into
    					// 1700. A non-numeric tail throws, and the catch below skips just that
    					// file.
    					long timestamp = Long.parseLong(parts[1].replace(".woniu", ""));
    					String root = parts[0];

    					Long storedTimestamp = TIMESTAMPS.get(root);
    					// When several files share a prefix, the largest timestamp wins. Files at
    					// 100 and 300 for the same prefix leave 300 stored, whatever the scan
    					// order.
    					if(storedTimestamp == null || storedTimestamp < timestamp)
    					{
    						TIMESTAMPS.put(root, timestamp);
    					}
    				}
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
    /**
     * 将图片以PNG格式保存到本地，并记录其时间戳
     */
    public static void saveBitmap(String imageFullPath, Bitmap imageBitmap)
    {
    	// The bitmap is written to the path that hashFileName derives from the full path. The
    	// timestamp is then recorded from the unhashed name. PNG is lossless, so the quality value
    	// 100 does not change the output.
    	String root = imageFullPath;
    	if(imageBitmap != null && root != null)
    	{
    		try
    		{
    			File imageFile = new File(SoltaviaUtils.hashFileName(root));
    			// createNewFile returns false when the file already exists. The FileOutputStream
    			// then truncates it anyway, so an existing image is overwritten.
    			imageFile.createNewFile();
    			try (FileOutputStream fos = new FileOutputStream(imageFile))
    			{
    				imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
    				fos.flush();
    			}
        		
        		recordTimestamp(imageFullPath);
    		}
    		catch(IOException e)
    		{
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * 从filename中取出"time="后面的时间戳，没有则返回0
     */
    private static long readTimestamp(String fileName)
    {
    	// Parses the whole text after the marker. For example, "xtime=42" gives 42 and a name
    	// without the marker gives 0. Unlike the folder scan, this does not strip ".woniu", so
    	// "xtime=42.woniu" fails to parse, is printed and returns 0.
    	long ret = 0;
    	try
    	{
    		if(fileName != null)
    		{
    			String[] parts = fileName.split("time=");
    			
    			if(parts != null && parts.length == 2)
    			{
    				ret = Long.parseLong(parts[1]);
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return ret;
    }
    
    public static void recordTimestamp(String imageFullPath)
    {
    	try
    	{
    		// Overwrites the stored value without comparing, unlike the folder scan, which keeps
    		// the largest. Recording an older name therefore lowers the stored timestamp for that
    		// prefix.
    		String name = SoltaviaUtils.stripUrlPrefix(imageFullPath);
    		String[] parts = name.split("time=");
    		//记录这个fileName对应的时间戳
    		if (parts != null && parts.length == 2)
    		{
    			long timestamp = Long.parseLong(parts[1]);
    			TIMESTAMPS.put(parts[0], timestamp);
    		}
    	}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
    
    private static long getRecordedTimestamp(String fileRoot)
    {
    	long timestamp = 0;
    	try
		{
			if(fileRoot != null)
			{
				// The lookup key is the text before the marker after stripping the URL prefix. A
				// name without the marker uses the whole stripped name. When nothing is recorded,
				// the result is 0.
				String name = SoltaviaUtils.stripUrlPrefix(fileRoot);
				String[] parts = name.split("time=");
				if(parts != null && parts.length >= 1)
				{
					try
					{
						Long recorded = TIMESTAMPS.get(parts[0]);
						if(recorded != null)
						{
							return recorded;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    	
    	return timestamp;
    }
    
    private static String withTimestamp(String imageFullPath, long timestamp)
    {
    	String ret = "";
    	try
		{
			// Keeps only the text before the first marker and appends the given stamp. For
			// example, "atime=100" with 200 becomes "atime=200", and "a.png" with 7 becomes
			// "a.pngtime=7". A null path throws into the catch and yields "".
			String[] parts = imageFullPath.split("time=");
			if(parts != null && parts.length >= 1)
			{
				ret = parts[0] + "time=" + timestamp;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    	return ret;
    }
    
    private String latestVersionPath(String fileName)
    {
    	// Compares the version named in the request with the newest one recorded. With
    	// "avatar_12time=100" and 200 recorded, the name becomes "avatar_12time=200". With 50
    	// recorded, or with no marker and nothing recorded (0 versus 0), the name is returned
    	// unchanged.
    	long localCachedTimestamp = readTimestamp(fileName);
    	long latestTimestamp = getRecordedTimestamp(fileName);
    	if(latestTimestamp > localCachedTimestamp)
    	{
    		fileName = withTimestamp(fileName, latestTimestamp);
    	}
    	
    	return fileName;
    }

    /**
     * 根据文件的绝对路径获取Bitmap
     * 
     * @param filePath
     * @return 如果文件不存在，则返回null
     */
    public static android.graphics.Bitmap decodeFile(String filePath)
    {
    	// Returns null when the file is missing, cannot be read or decoded, or decoding runs out
    	// of memory. In the memory case, a garbage collection is requested and the event is
    	// logged.
    	android.graphics.Bitmap ret = null;
        final File file = new File(filePath);
        if (file.exists())
        {
            try (FileInputStream input = new FileInputStream(file))
            {
                ret = BitmapFactory.decodeStream(input);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (OutOfMemoryError e)
            {
            	e.printStackTrace();
                System.gc();
                Log.d("bitmapdev", "OutOfMemoryError");
            }
        }

        return ret;
    }

    /**
     * 如果未缓存对应的bitmap，则会先将文件缓存进来,如果不存在，不会构建
     * 
     * @param fileName 图片的绝对路径
     */
    public android.graphics.Bitmap getCachedBitmap(String fileName)
    {
        // On a miss, or when the soft reference has been cleared, this decodes the full path as
        // given. Since cacheBitmap ignores null, a missing file is never cached, and each call
        // tries again.
        String fName = SoltaviaUtils.stripUrlPrefix(fileName);
        SoftReference<android.graphics.Bitmap> referBitmap = bitmapCache.get(fName);
        android.graphics.Bitmap bitmap = null;
        if (referBitmap != null && referBitmap.get() != null)
        {
            bitmap = referBitmap.get();
        }
        else
        {
            bitmap = decodeFile(fileName);
            cacheBitmap(fileName, bitmap);
        }

        return bitmap;
    }
    /**
     * 获取指定路径的缩略图，按100*100计算采样率进行压缩
     * @param path,原始的文件路径  
     * @return Bitmap 
     */
    public Bitmap getThumbnail(String path){
    	// The thumbnail is keyed separately from the full image by appending "!thumb", so both can
    	// be cached at once.
    	String fName = SoltaviaUtils.stripUrlPrefix(path);
    	fName=fName+"!thumb";
        SoftReference<android.graphics.Bitmap> referBitmap = bitmapCache.get(fName);
        android.graphics.Bitmap bitmap = null;
        if (referBitmap != null && referBitmap.get() != null)
        {
            bitmap = referBitmap.get();
        }
        else
        {
        	File f=new File(path);
        	if(f.exists()){
            	BitmapFactory.Options ops=new BitmapFactory.Options();
            	// The first decode reads only the dimensions. These feed the sample size aimed at
            	// 100×100, and the second decode then loads the reduced image.
            	ops.inJustDecodeBounds=true;
            	BitmapFactory.decodeFile(path, ops);
            	ops.inSampleSize = SoltaviaUtils.calculateSampleSizeByPixels(ops, 100, 100);
            	ops.inJustDecodeBounds = false;
            	bitmap=BitmapFactory.decodeFile(path,ops);
        	}
            cacheBitmap(fName, bitmap);
        }
       return bitmap;
    }
    /**
     * 根据文件名对应的本地路径加载bitmap
     */
    public static android.graphics.Bitmap loadBitmapFromCacheDir(String fileName)
    {
        // The absolute location comes from SoltaviaUtils.getCachePath. A null result from
        // decodeFile is passed straight through.
        return decodeFile(SoltaviaUtils.getCachePath(fileName));
    }
    
    /**
     * 根据文件名称，自动寻找 缓存目录里边的文件
     */
    public static android.graphics.Bitmap loadBitmapByName(String fileName)
    {
    	fileName = SoltaviaUtils.stripUrlPrefix(fileName);
    	return loadBitmapFromCacheDir(fileName);
    }
    
    /**
     * 查看是否缓存过
     */
    public android.graphics.Bitmap peekCachedBitmap(String fileName)
    {
    	// Only looks in memory and never decodes. A null or empty name, a missing key or a cleared
    	// reference all give null.
    	android.graphics.Bitmap ret = null;
    	
    	if(fileName != null && !fileName.equals(""))
    	{
            fileName = SoltaviaUtils.stripUrlPrefix(fileName);
            SoftReference<android.graphics.Bitmap> referBitmap = bitmapCache.get(fileName);
            if (referBitmap != null && referBitmap.get() != null)
            {
                ret = referBitmap.get();
            }
    	}
    	
    	return ret;
    }
    
    /**
     * 查看是否已经缓存了文件，如果没有的话，尝试去cache文件夹里边找,如果未找到，则会加载并缓存进来
     * 智能选取本地记录的最新文件版本
     */
    public android.graphics.Bitmap getBitmap(String fileName)
    {
    	android.graphics.Bitmap ret = null;
    	
    	if(fileName != null && !fileName.equals(""))
    	{
    		//智能选取文件名
    		fileName = latestVersionPath(fileName);
    		
            // After the version rewrite, the lookup uses the stripped name. On a miss, this loads
            // by name from the cache folder, unlike getCachedBitmap, which decodes the path it is
            // given.
            String fName = SoltaviaUtils.stripUrlPrefix(fileName);
            SoftReference<android.graphics.Bitmap> referBitmap = bitmapCache.get(fName);
            if (referBitmap != null && referBitmap.get() != null)
            {
                ret = referBitmap.get();
            }
            else
            {
            	ret = BitmapCache.loadBitmapByName(fileName);
            	cacheBitmap(fileName, ret);
            }
    	}
    	
    	return ret;
    }

    /**
     * 缓存文件绝对路径和bitmap图片的对应关系
     * 
     * @param fileName
     * @param bmp
     */
    public void cacheBitmap(String fileName, android.graphics.Bitmap bmp)
    {
    	// A null bitmap is never stored, so failed loads leave no entry.
    	if(fileName == null || bmp == null)
    	{
    		return;
    	}
    	
        String fName = SoltaviaUtils.stripUrlPrefix(fileName);
        // Soft references let the garbage collector reclaim bitmaps under memory pressure. This is
        // why every lookup checks get() for null before using the value.
        SoftReference<android.graphics.Bitmap> referBitmap = new SoftReference<android.graphics.Bitmap>(bmp);
        bitmapCache.put(fName, referBitmap);
        
        //记录该文件的时间戳
        recordTimestamp(fileName);
    }

    /**
     * 排遣该bitmap图片，这里仅仅排遣软引用的列表，至于该软引用所指向的对象，gc会负责解引用
     * 
     * @param fileName
     */
    public void evictBitmap(String fileName)
    {
    	// Drops the map entries for both the full image and its thumbnail. It neither recycles the
    	// bitmaps nor touches TIMESTAMPS.
    	String fName = SoltaviaUtils.stripUrlPrefix(fileName);
    	//原图
        bitmapCache.remove(fName);
        //缩略图
        bitmapCache.remove(fName+"!thumb");
    }

    /**
     * 回收所有缓存的bitmap并清空缓存
     */
    @Override
    public void finalize()
    {
        // Recycles every bitmap still held, so any caller still drawing one would meet a recycled
        // bitmap. The shared INSTANCE stays reachable through its static field, so this runs only
        // for other instances once they become unreachable.
        for (Map.Entry<String, SoftReference<android.graphics.Bitmap>> entry : bitmapCache.entrySet())
        {
            SoftReference<android.graphics.Bitmap> referBitmap = entry.getValue();
            if (referBitmap != null && referBitmap.get() != null)
            {
                referBitmap.get().recycle();
            }
        }

        bitmapCache.clear();
    }

    public BitmapCache()
    {
        // Each instance gets its own bitmap map, while the timestamp table is static and shared by
        // all instances.
        bitmapCache = new HashMap<String, SoftReference<android.graphics.Bitmap>>();
    }
}
