/*
 * Loads the CSV from a local file and directs writes to a file or stream. loadResource reads mFile
 * with the entity's header flag and the default encoding. Each setter except setOutput(AbstFile)
 * also replaces the write buffer with a new AbstFile.
 */
package option.gad.core.dao;

import com.kt.io.AbstFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import option.gad.core.io.FileIOUtil;

/**
 * @dao
 * ローカルのCSVのアクセスクラスです。
 */
public abstract class AbstractLocalCsvDao<E> extends AbstractCsvDao<E> {

    protected AbstractLocalCsvDao() {
    }

    /**
     * リソースの取得を行います。
     * 実装クラスはマスターを自身が保持しているファイルに設定する。
     */
    @SuppressWarnings("all")
    protected void loadResource() {
        try {
            // ストリームを開く
            InputStream in = FileIOUtil.openInReadingMode(mFile);
            // CSV構造体を構築する
            if (in != null) {
                // If openInReadingMode returns null, mCsv stays null and the find methods throw.
                mCsv = mCsvBuilder.build(
                        in,
                        mHeadExist,
                        configDefaultCharacterEncoding());
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 入力ファイルを設定します。
     *
     * @param file
     */
    public void setInput(File file) {
        // The input file is also the file regist writes to, since both use mFile.
        mFile = file;
        mAbstFile = new AbstFile();
    }

    /**
     * 出力ストリームを設定します。
     *
     * @param outputStream
     */
    public void setOutput(OutputStream outputStream) {
        mOutputStream = outputStream;
        mAbstFile = new AbstFile();
    }

    /**
     * 出力バッファとなるファイルを設定します。
     *
     * @param abstFile
     */
    public void setOutput(AbstFile abstFile) {
        // Call this after the other setters, since they replace mAbstFile.
        mAbstFile = abstFile;
    }

    /**
     * 出力ファイルを設定します。
     * @param file
     */
    public void setOutput(File file) {
        mFile = file;
        mAbstFile = new AbstFile();
    }

}
