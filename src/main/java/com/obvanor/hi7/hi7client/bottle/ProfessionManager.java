/*
 * Gives access to locally stored profession categories and their detail types through two DAOs.
 * getInstance is a lazily created singleton using double-checked locking. findProfessionByDetailId
 * fetches detail rows, then the parent category through the first row's pid, and attaches the rows
 * to that category before returning it.
 */
package com.obvanor.hi7.hi7client.bottle;

import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.activity.information.profession.entity.ProfessionTypeEntity;
import com.obvanor.hi7.hi7client.database.ProfessionDetailTypeDao;
import com.obvanor.hi7.hi7client.database.ProfessionTypeDao;

import java.util.List;

public class ProfessionManager {
	private static ProfessionManager instance;

	/**
	 * 单例实现
	 * @return 单例
     */
	public static ProfessionManager getInstance() {
		if (instance == null) {
			// The lock is the ContactSyncManager class object, so it is shared with any code that
			// synchronizes on that class.
			synchronized (ContactSyncManager.class) {
				if (instance == null) {
					instance = new ProfessionManager();
				}
			}
		}
		return instance;
	}

	private ProfessionManager() {
	}

	private ProfessionTypeDao professionTypeStore = new ProfessionTypeDao();

	private ProfessionDetailTypeDao professionDetailStore = new ProfessionDetailTypeDao();

	/**
	 * 获取所有职业分类
	 * @return 职业分类列表
     */
	public List<ProfessionTypeEntity> getProfessionTypes() {
		return professionTypeStore.findAllWithDetails();
	}

	/**
	 * 录入职业分类
	 * @param datas 职业分类列表
     */
	public void setProfessionTypes(List<ProfessionTypeEntity> datas) {
		// Replaces the stored categories with the given list.
		professionTypeStore.replaceAll(datas);
	}

	/**
	 * 根据职业ID从本地数据库查找职业类型
	 * @return 根据id查找的职业类型
	 */
	public ProfessionTypeEntity findProfessionByDetailId(String detailId) {
		// The string id is converted with str2Int before lookup, and only the first row's pid
		// selects the parent.
		List<ProfessionTypeEntity.ProfessionDetailTypeEntity> list = professionDetailStore.findByTid(StringUtils.str2Int(detailId));
		if (list != null && list.size() > 0) {
			ProfessionTypeEntity.ProfessionDetailTypeEntity typeEntity = list.get(0);
			ProfessionTypeEntity profession = professionTypeStore.findByTid(typeEntity.getPid());
			if (profession != null) {
				// The fetched rows replace the category's list; null is returned when there are no
				// rows or no parent category.
				profession.setList(list);
				return profession;
			}
		}
		return null;
	}

	/**
	 * 根据职业类型ID查找职业详情类型
	 * @return 根据id查找的职业详情类型列表
	 */
	public List<ProfessionTypeEntity.ProfessionDetailTypeEntity> getDetailTypes(int typeId) {
		return professionDetailStore.findByTid(typeId);
	}
}
