/*
 * Background thread that passes its string data to FileManage.fileFromBytes, saving it at
 * saveDirectory and saveName joined with no separator, so the directory must end with one.
 */
package com.netease.sixteenhours.file;

public class FileCacheThread extends Thread {
    private String data;// 文件的数据
    private String saveName;// 文件的名称
    private String saveDirectory;// 文件的存储路径

    public FileCacheThread(String data, String saveName, String saveDirectory) {
        this.data = data;
        this.saveName = saveName;
        this.saveDirectory = saveDirectory;
    }

    @Override
    public void run() {

        FileManage.fileFromBytes(data, saveDirectory + saveName);// 保存文件
    }

}
