/*
 * Extracts every entry of a zip file into a target directory and rejects any entry whose canonical
 * path falls outside it. Directory entries are created as they are met, and files are copied in 1
 * KB chunks. It returns the name of the last entry processed.
 */
package cn.valratia.zhiboutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Zip {
    /**
     * Throws IOException on a read or write failure or on an escaping entry. descDir and the
     * parent folders of file entries must already exist, since only directory entries call mkdirs.
     */
    public static String unzip(String path,String descDir) throws IOException{
        ZipInputStream Zin=new ZipInputStream(new FileInputStream(path));//输入源zip路径
        // Canonicalising resolves "..", so an entry "../x" under /data/out resolves to /data/x and
        // fails the check below.
        String destRoot = new File(descDir).getCanonicalPath();
        String outPutPath="";
        File Fout=null;
        ZipEntry entry;
        try {
            while((entry = Zin.getNextEntry())!=null){
                outPutPath=entry.getName();

                // 防止条目路径越出解压目录
                String entryPath = new File(descDir+File.separator+outPutPath).getCanonicalPath();
                // Requiring the root itself or root plus a separator stops a sibling such as
                // /data/out2 from passing as a plain prefix match.
                if (!entryPath.equals(destRoot) && !entryPath.startsWith(destRoot + File.separator)) {
                    Zin.close();
                    throw new IOException("Zip entry is outside of the target dir: " + outPutPath);
                }

                //新建output文件夹
                if(entry.isDirectory()){
                    // Drops the trailing slash of a directory entry name; for example "img/"
                    // becomes "img".
                    outPutPath = outPutPath.substring(0,outPutPath.length()-1);
                    File file = new File(descDir+File.separator+outPutPath);
                    file.mkdirs();
                    continue;
                }

                //新建文件
                Fout=new File(descDir+File.separator+outPutPath);//输出文件路径
                // Leaves an existing file alone; the stream opened next truncates and overwrites
                // it.
                Fout.createNewFile();
                FileOutputStream out=new FileOutputStream(Fout);
                try {
                    byte[] buffer = new byte[1024];
                    int t;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while((t=Zin.read(buffer))!=-1){
                        out.write(buffer, 0, t);
                        out.flush();
                    }
                } finally {
                    out.close();//关闭文件流
                }
            }
        } finally {
            Zin.close();
        }

        // For an archive with no entries this is the empty string.
        return outPutPath;
    }
}
