package app.backup2;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FolderZipper {

    /**
     * 将文件夹中的非空文件压缩到指定的压缩文件
     */
    public boolean zipFolder(Context context, String srcFolderPath, String desFolderPath){
        boolean result = false;
        File folder = new File(srcFolderPath);
        File[] files = folder.listFiles();
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ZipOutputStream zos = null;
        String zipFileName = desFolderPath;
        File zipFile = new File(zipFileName);
        try {
            if (!zipFile.exists()) {
                zipFile.createNewFile();
            }
            fos = new FileOutputStream(zipFile);
            bos = new BufferedOutputStream(fos);
            zos = new ZipOutputStream(bos);

            if (files != null) {
                for (File file : files) {
                    if(file.length() <= 0)
                        continue;
                    String entryName = file.getName();
                    ZipEntry entry = new ZipEntry(entryName);
                    zos.putNextEntry(entry);
                    FileInputStream fis = new FileInputStream(file);
                    byte[] buffer = new byte[8192];
                    int read = 0;
                    while ((read = fis.read(buffer)) != -1) {
                        zos.write(buffer, 0, read);
                    }
                    fis.close();
                    zos.closeEntry();
                }
            }
            result = true;
        } catch (FileNotFoundException e) {
            result = false;
            e.printStackTrace();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }  finally {
            try {
                if (zos != null) {
                    zos.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 将压缩文件解压到文件夹（跳过 temp.zip）
     */
    public boolean unzipFolder(Context context, String srcZipPath, String desFolderPath){
        boolean result = false;
        File zipFile = new File(srcZipPath);
        FileInputStream fin = null;
        ZipInputStream zIn = null;
        ZipEntry zipEntry = null;
        try {
            fin = new FileInputStream(zipFile);
            zIn = new ZipInputStream(fin);
            if (zIn.available() > 0){
                String destPath = new File(desFolderPath).getCanonicalPath() + File.separator;
                while((zipEntry = zIn.getNextEntry()) != null)
                {
                    if(zipEntry.getName().equals("temp.zip"))
                        continue;
                    File currfile = new File(desFolderPath + "/" + zipEntry.getName());
                    // 跳过解压到目标文件夹之外的条目
                    if(!currfile.getCanonicalPath().startsWith(destPath))
                        continue;
                    if(!currfile.exists())
                        currfile.createNewFile();

                    FileOutputStream fout = new FileOutputStream(currfile);
                    int temp = 0;
                    byte[] buffer = new byte[8192];
                    while((temp=zIn.read(buffer)) != -1 && temp != 0)
                        fout.write(buffer, 0, temp);
                    fout.flush();
                    fout.close();
                    zIn.closeEntry();
                    result = true;
                }
            }
            else
                result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }finally{
            try {
                if(zIn != null)
                    zIn.close();
                if(fin != null)
                    fin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
