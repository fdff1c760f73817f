package option.gad.core.util.csv;

import java.util.ArrayList;
import java.util.List;

/**
 * CSVの内容です。
 */
public class Csv {

	/** ヘッダの項目名（ヘッダが無ければnull） */
	public List<String> mHeadList = null;

	/** データ行 */
	public List<List<String>> mRowList = new ArrayList<List<String>>();
}
