/*
 * Serializable record of system name, build number, save file version and save time, each marked
 * GdProperty; the class carries GdEntity and prints itself through ObjectUtil.toString.
 */
package option.gad.core.entity;

import java.io.Serializable;

import option.gad.core.annotation.GdProperty;
import option.gad.core.util.ObjectUtil;

@GdEntity
public class GdSystemInfo
		implements
			Serializable {

	// ==================================================
	// 変数
	// ==================================================

	@GdProperty
	public String mSystemName;

	@GdProperty
	public Integer mBuildNumber;

	@GdProperty
	public String mSaveFileVersion;

	@GdProperty
	public String mSaveTime;

	// ==================================================
	// メソッド - オーバーライドetc.
	// ==================================================

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString ( ) {
		return ObjectUtil.toString(this);
	}
}
