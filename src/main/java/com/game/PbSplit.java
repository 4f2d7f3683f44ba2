/*
 * Splits every proto definition file in a proto folder under the classpath root into numbered
 * parts, which it writes to a temp folder beside it. main resolves the classpath root and
 * URL-decodes it. splitProtoFiles prepares the output folder and walks the input folder.
 * splitAndWriteProto cuts one file at marker lines, and writeProtoFile stores each part as UTF-8.
 * Every part repeats the source file's header lines and gets its own numbered java_outer_classname
 * option.
 */
package com.game;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;

/**
 * description:功能说明:pb分割工具
 * 使用方法，将待分割的proto文件放在proto文件夹里面
 *
 */
public class PbSplit {


    public static void main(String[] args) {
        System.out.println("默认路径" + System.getProperty("user.dir"));
        // getResource("/") returns the classpath root as a URL path, where characters such as
        // spaces appear escaped (%20), so it is decoded before use as a file path; if decoding
        // fails the raw path is kept.
        String classPath = PbSplit.class.getResource("/").getPath();
        try {
            classPath = URLDecoder.decode(classPath, "UTF-8");
            System.out.println("类路径:" + classPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        splitProtoFiles(classPath);
    }

    public static void splitProtoFiles(String classPath) {
        // Output goes to temp under the classpath root; a missing folder is created, while an
        // existing one is passed to FileHelper.delAllFile instead.
        File temp = new File(classPath + "/temp");
        if (!temp.exists()) {
            temp.mkdirs();
        } else {
            System.err.println(temp.getAbsolutePath());
            FileHelper.delAllFile(temp.getAbsolutePath());
        }

        File proto = new File(classPath + "/proto");
        if (!proto.exists()) {
            System.out.println("重大错误，proto文件夹不存在，退出");
            return;
        }
        if (!proto.isDirectory()) {
            System.out.println("重大错误，proto不是文件夹，退出");
            return;
        }
        String protoPath = proto.getAbsolutePath();

        String[] fileNames = proto.list();
        File protoFile = null;
        // Subdirectories are skipped, not searched, and each regular file is split with UTF-8
        // decoding whatever its extension.
        for (String fileName : fileNames) {
            protoFile = new File(protoPath + File.separator + fileName);
            if (!protoFile.isFile()) {
                System.out.println(protoFile.getName() + " 不是文件，跳过");
                continue;
            }
            splitAndWriteProto(protoFile, temp.getAbsolutePath(), "UTF-8");
        }
    }

    public static void splitAndWriteProto(File protoFile, String path, String encode) {
        if (!protoFile.exists()) {
            System.out.println("file " + protoFile + " does not exists.");
            return;
        }
        String temp = null;
        FileInputStream instream = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        String protoFileName = protoFile.getName();
        // The base name is cut at the first dot, so Login.proto and Login.v2.proto both become
        // Login and their parts get the same output names.
        int dot = protoFileName.indexOf(".");
        if (dot > -1) {
            protoFileName = protoFileName.substring(0, dot);
        }
        System.out.println("fileName:" + protoFileName);
        String protoFileOuterName = protoFileName;
        int part = 0;
        // Header mode lasts until the first line whose trimmed text starts with message; that line
        // and all later ones go to content, while earlier lines form the header copied into every
        // part.
        boolean inHead = true;
        StringBuilder head = new StringBuilder();
        StringBuilder content = new StringBuilder();
        StringBuilder toWrite = new StringBuilder();
        try {
            instream = new FileInputStream(protoFile);
            // A null encoding falls back to GBK.
            reader = new InputStreamReader(instream, encode == null ? "GBK" : encode);
            bufferedReader = new BufferedReader(reader);
            while ((temp = bufferedReader.readLine()) != null) {
                if (temp.trim().startsWith("message")) {
                    inHead = false;
                }
                // This is checked before the header test, so a java_outer_classname line anywhere
                // is dropped; the text between its first and last double quote becomes the base
                // outer class name, and a fresh option line is written per part instead.
                if (temp.indexOf("java_outer_classname") > -1) {
                    protoFileOuterName = temp.substring(temp.indexOf("\"") + 1, temp.lastIndexOf("\""));
                    continue;
                }
                if (inHead) {
                    head.append(temp).append(System.getProperty("line.separator"));
                    continue;
                }
                // A marker line closes the current part: the part number rises, and the header,
                // option line and content gathered since the previous marker are written as base
                // name plus number; the marker line itself is not kept.
                if (temp.indexOf("@文件分割标志@") > -1) {
                    ++part;
                    toWrite.append(head).append("option java_outer_classname = \"")
                            .append(protoFileOuterName).append(part)
                            .append("\";");

                    toWrite.append(System.getProperty("line.separator"))
                            .append(content);

                    writeProtoFile(path, protoFileName + part, toWrite.toString());

                    content = new StringBuilder();
                    toWrite = new StringBuilder();
                    continue;
                }

                content.append(temp).append(System.getProperty("line.separator"));
            }
            // the remaining content after the last marker forms the final part
            if (part > 0) {
                // Worked case: Login.proto with outer name LoginMsg and two markers writes Login1
                // and Login2 in the loop, then Login3 with LoginMsg3 here; with no marker the
                // single output keeps the plain names Login and LoginMsg.
                ++part;
                protoFileName = protoFileName + part;
                protoFileOuterName = protoFileOuterName + part;
            }
            toWrite.append(head)
                    .append("option java_outer_classname = \"")
                    .append(protoFileOuterName)
                    .append("\";");
            toWrite.append(System.getProperty("line.separator"))
                    .append(content);
            writeProtoFile(path, protoFileName, toWrite.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes content to path/fileName.proto in UTF-8, replacing any file of that name; returns
     * true once the write call finishes without throwing, otherwise false.
     */
    public static boolean writeProtoFile(String path, String fileName, String content) {
        boolean success = false;
        FileOutputStream fos = null;
        OutputStreamWriter os = null;
        BufferedWriter bw = null;
        try {
            fos = new FileOutputStream(path + File.separator + fileName + ".proto");
            os = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(os);
            bw.write(content);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the outer writer flushes buffered text and closes the wrapped streams too,
            // so the following closes have nothing left to do.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }


}
