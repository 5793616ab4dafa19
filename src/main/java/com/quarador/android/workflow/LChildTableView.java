/*
 * Renders the rows of a child table as a vertical stack of cards, one LTextView per configured
 * field plus optional delete and edit buttons, and tracks what changes. Outside a workflow with a
 * known parent, refresh loads rows through the "beanSearch" service, and adds, edits and deletes
 * are sent at once through "beanCreate", "beanModify" and "beanDelete". In a workflow, changes are
 * instead logged in beansList with a _wf_childbean_update_type flag (0 add, 1 update, 2 delete)
 * and handed out later by getData. Each card is linked to its bean by a random UUID kept both as
 * the card's tag and as the bean's "itemUUID" field. The setters feed refresh and the card
 * builders, so they are called before refresh; onDestroy releases both helpers and nulls the lists
 * and settings.
 */
package com.quarador.android.workflow;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quarador.LEAP.BO.Extend.leapcodevalue;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.EntityBeanSet;
import com.quarador.LEAP.Base.Objects.SearchParameters;
import com.quarador.android.R;
import com.quarador.android.codevalue.LCodeValueHelper;
import com.quarador.android.service.LServiceHelper;
import com.quarador.android.widget.LTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LChildTableView extends LinearLayout {
	private Context context = null;
	private int type = 0;// 类型
	private LServiceHelper lServiceHelper = null;
	/**
	 * Field names to show; index j lines up with titles[j], iscodeTables[j] and the j-th entry of
	 * leapcodevalues.
	 */
	private String[] values = null;// 要渲染字段集合
	private String[] titles = null;// 标题集合
	private IChildTableEditListener iChildTableEditListener;// 当点击修改按钮的时候的回调函数
	/**
	 * Must be non-null for any field value to be written into a card, because plain values are
	 * only set in the branch inside its null check.
	 */
	private boolean[] iscodeTables = null;// 各字段是否是码表
	private String filter = null;// 父表与子表的关联字段
	private String filterValue = null;// 父表与子表的关联值
	private boolean isFlow = false;// 是否是流程中的表
	private EntityBean[] childBeans = null;// 子表集合
	private boolean isHaveParentId = false;// 父类是否存在id
	private EntityBean parentBean = null;// 父类实体bean
	private String moduleName = null;// 模块名
	private LCodeValueHelper lCodeValueHelper = null;// 码值helper
	/**
	 * Filled by refresh with one code-value array per codeTables entry, in the same order; it is
	 * read by field index, so codeTables[j] must belong to values[j].
	 */
	private List<leapcodevalue[]> leapcodevalues = null;// 用于保存码值的数据
	private String[] codeTables = null;// 码表集合
	/**
	 * Optional; when shorter than codeTables, the later code tables are looked up with a null
	 * parent.
	 */
	private String[] parentCodeTables = null;// 当前码表父表码集合
	private boolean isStartFlow = false;// 是否是发起流程
	private boolean isCanEdit = true;// 是否有修改的权力
	private boolean isSameTable = true;// 同表还是异表
	/**
	 * Every row known to the view outside flow mode, including loaded rows and local additions;
	 * getData returns it when not in a flow.
	 */
	private List<EntityBean> dataBeans = null;// 用于保存数据(下层作用用于生成dataBeans[]数据)
	/**
	 * Change log used in flow mode, holding at most one entry per row id with its update type.
	 */
	private List<EntityBean> beansList = null;// 用户保护设置子表字段的数据信息(下层作用用于生成dataBeans[]数据)

	/**
	 * 是否是发起流程
	 * 
	 * @param isStartFlow
	 */
	public void setStartFlow(boolean isStartFlow) {
		this.isStartFlow = isStartFlow;
	}

	/**
	 * 同表还是异表
	 * 
	 * @param isSameTable
	 */
	public void setSameTable(boolean isSameTable) {
		// Only read by getData during a start flow: true stamps every row with update type 1,
		// false with 0.
		this.isSameTable = isSameTable;
	}

	/**
	 * 是否是在流程中
	 * 
	 * @param isFlow
	 */
	public void setFlow(boolean isFlow) {
		this.isFlow = isFlow;
	}

	/**
	 * 设置是否存在父id
	 * 
	 * @param isHaveParentId
	 */
	public void setHaveParentId(boolean isHaveParentId) {
		// Chooses between sending each change to the service at once (true) and keeping changes
		// local until save (false).
		this.isHaveParentId = isHaveParentId;
	}

	/**
	 * 设置实体Bean
	 * 
	 * @param parentBean
	 */
	public void setParentBean(EntityBean parentBean) {
		this.parentBean = parentBean;
	}

	/**
	 * 设置子表数据集合
	 * 
	 * @param childBeans
	 */
	public void setChildBeans(EntityBean[] childBeans) {
		this.childBeans = childBeans;
	}

	/**
	 * 获取子数数据
	 * 
	 * @return
	 */
	public EntityBean[] getChildBeans() {
		return childBeans;
	}

	/**
	 * 设置过滤属性字段名称(这里设置主要是与父表主键建立联系)
	 * 
	 * @param filter
	 */
	public void setFilter(String filter) {
		// Used both as the search parameter name in refresh and as the relation field written on
		// new rows.
		this.filter = filter;
	}

	/**
	 * 设置类型
	 * 
	 * @param _type
	 */
	public void setType(int _type) {
		type = _type;
	}

	/**
	 * 设置值属性
	 * 
	 * @param fieldNames
	 */
	public void setValues(String[] fieldNames) {
		this.values = fieldNames;
	}

	/**
	 * 设置标题集合
	 * 
	 * @param fieldTitles
	 */
	public void setTitles(String[] fieldTitles) {
		this.titles = fieldTitles;
	}

	/**
	 * 设置监听事件
	 * 
	 * @param iChildTableEditListener
	 */
	public void setiChildTableEditListener(IChildTableEditListener iChildTableEditListener) {
		this.iChildTableEditListener = iChildTableEditListener;
	}

	/**
	 * 设置表名(就是当前表名是哪张)
	 * 
	 * @param moduleName
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * 设置码表
	 * 
	 * @param codeTables
	 */
	public void setCodeTables(String[] codeTables) {
		this.codeTables = codeTables;
	}

	/**
	 * 设置父码表
	 * 
	 * @param parentCodeTables
	 */
	public void setParentCodeTables(String[] parentCodeTables) {
		this.parentCodeTables = parentCodeTables;
	}

	/**
	 * 是否是码表
	 * 
	 * @param iscodeTables
	 */
	public void setIscodeTables(boolean[] iscodeTables) {
		this.iscodeTables = iscodeTables;
	}

	/**
	 * 设置是否可以编辑
	 * 
	 * @param isCanEdit
	 */
	public void setCanEdit(boolean isCanEdit) {
		this.isCanEdit = isCanEdit;
	}

	/**
	 * 用于保护设置过滤条件id(父id)的值
	 * 
	 * @param filterValue
	 */
	public void setFilterValue(String filterValue) {
		// Written into the filter field of rows created through "beanCreate" in addBean.
		this.filterValue = filterValue;
	}

	public LChildTableView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LChildTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public LChildTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Runs from every constructor; guarded on context because both helpers need it, and the else
	 * branches clear lists already created. Vertical orientation stacks the cards.
	 */
	private void init() {
		if (context != null) {
			if (dataBeans == null) { // 用于保存数据源的集合
				dataBeans = new ArrayList<EntityBean>();
			} else
				dataBeans.clear();
			if (beansList == null) { // 用于设置子表字段的集合
				beansList = new ArrayList<EntityBean>();
			} else
				beansList.clear();
			if (lServiceHelper == null) {
				lServiceHelper = new LServiceHelper(context);
			}
			if (lCodeValueHelper == null) {
				lCodeValueHelper = new LCodeValueHelper(context);
			}
			super.setOrientation(LinearLayout.VERTICAL);
		}
	}

	/**
	 * 清除数据源与表中的卡片
	 */
	private void clearUI() {
		// Clearing the lists together with the cards lets refresh rebuild from childBeans without
		// duplicates; childBeans itself is kept as the source.
		removeAllViews();
		if (dataBeans != null)
			dataBeans.clear();
		if (beansList != null) {
			beansList.clear();
		}
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		clearUI();
		// Rows are only re-queried outside a flow when a parent exists; otherwise whatever
		// setChildBeans supplied is rendered again.
		if (!isFlow) {
			if (isHaveParentId) {
				SearchParameters searchParameters = new SearchParameters();
				searchParameters.setName(moduleName);
				// The filter field is matched against the parent's id, or an empty string when no
				// parent bean is set; at most 1000 rows are fetched.
				searchParameters.addParameter(filter, parentBean == null ? "" : parentBean.getString("id"),
						Integer.valueOf(11));
				searchParameters.setPageSize(1000);
				EntityBeanSet entityBeanSet = null;
				if (lServiceHelper != null) {
					// When the call returns null, childBeans keeps its previous contents.
					entityBeanSet = (EntityBeanSet) lServiceHelper.call("beanSearch", EntityBeanSet.class, searchParameters);
				}
				if (entityBeanSet != null) {
					childBeans = entityBeanSet.getResult();// 子表的数据
				}
			}
		}
		// Code values are reloaded on every refresh, one lookup per code table.
		if (codeTables != null) {// 得到码值
			leapcodevalues = new ArrayList<leapcodevalue[]>();
			for (int i = 0; i < codeTables.length; i++) {
				if (lCodeValueHelper != null) {
					leapcodevalue[] _leapcodevalues = this.lCodeValueHelper.getCodeValue(codeTables[i],
							parentCodeTables != null && parentCodeTables.length > i ? this.parentCodeTables[i] : null);
					leapcodevalues.add(_leapcodevalues);
				}
			}
		}
		// Every child bean, null or not, goes into dataBeans, but only beans whose bean name
		// equals moduleName get a card.
		if (childBeans != null && dataBeans != null) {// 渲染子表的数据
			for (int i = 0; i < childBeans.length; i++) {
				EntityBean entityBean = childBeans[i];
				dataBeans.add(entityBean);
				if (entityBean != null) {
					// -1 marks a row as loaded and not yet changed.
					entityBean.set("_wf_childbean_update_type", -1);
					String beanName = entityBean.getbeanname();
					if (beanName != null && !("".equals(beanName)) && beanName.equals(moduleName)) {// 防止将另一张表渲染进来
						addListItemTable(entityBean);
					}
				}
			}
		}
	}

	/**
	 * 添加数据项
	 * 
	 * @param entityBean
	 */
	public void addBean(EntityBean entityBean) {
		// Flow mode never calls the service here: a bean without an id is treated as new, one with
		// an id as an edit, and both are logged through addlwfBean.
		if (entityBean != null) {
			if (isFlow) {
				String id = entityBean.getString("id");
				if (id == null || "".equals(id)) {
					// The "newid_" prefix marks a temporary id; addlwfBean and getData recognise
					// it, and getData turns it back into null before the data is sent.
					id = "newid_" + UUID.randomUUID().toString();
					entityBean.set("id", id);
					addListItemTable(entityBean);
					addlwfBean(0, entityBean);
				} else {
					// The card is found through the bean's "itemUUID", so the edited bean must be
					// the rendered bean or carry its itemUUID.
					updateListItemView(entityBean);
					addlwfBean(1, entityBean);
				}
			} else {
				String id = entityBean.getString("id");
				if (id != null && !("".equals(id))) {
					if (isHaveParentId) {
						Boolean isExist = null;
						if (lServiceHelper != null) {
							// Only a true result updates the card; false or null leaves it
							// unchanged and shows a failure message.
							isExist = (Boolean) lServiceHelper.call("beanModify", Boolean.class, entityBean);
						}
						if (isExist != null) {
							if (isExist) {
								updateListItemView(entityBean);
								Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						updateListItemView(entityBean);
					}
				} else {
					if (isHaveParentId) {// 在不是发起流程的情况下是否存在父id
						Boolean isExist = false;
						// The relation field and module name are set before "beanCreate"; the row
						// is kept and shown only when a real id comes back (empty or "null" counts
						// as failure).
						entityBean.set(filter, filterValue);// 设置关联字段和值
						entityBean.setbeanname(moduleName);
						if (lServiceHelper != null) {
							String _id = (String) lServiceHelper.call("beanCreate", String.class, entityBean, null);
							if (_id != null && !("".equals(_id)) && !("null".equals(_id))) {
								isExist = true;
								entityBean.set("id", _id);
								Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
								dataBeans.add(entityBean);
							} else {
								isExist = false;
								Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
							}
						}
						if (isExist)
							addListItemTable(entityBean);
					} else {
						// With no parent saved yet, the row is held locally under a temporary id
						// and is sent later by save through getData.
						id = "newid_" + UUID.randomUUID().toString();
						entityBean.set("id", id);
						entityBean.setParentField(filter);
						addListItemTable(entityBean);
						entityBean.setbeanname(moduleName);
						dataBeans.add(entityBean);
					}
				}
			}
		}
	}

	/**
	 * 修改更新列表视图
	 * 
	 * @param bean
	 */
	private void updateListItemView(EntityBean bean) {
		if (bean != null) {
			try {
				// Scans the cards for the tag equal to the bean's itemUUID, rewrites the matching
				// card's text views in field order and stops at the first match; any exception,
				// such as a child that is not the expected view type, is printed and swallowed.
				String keyIndex = bean.getString("itemUUID", null);
				if (keyIndex != null) {
					for (int i = 0; i < this.getChildCount(); i++) {
						LinearLayout layout = (LinearLayout) this.getChildAt(i);
						if (layout != null) {
							keyIndex = (String) layout.getTag();
							if (keyIndex != null && !("".equals(keyIndex))
									&& keyIndex.equals(bean.getString("itemUUID", null))) {
								int count = layout.getChildCount();// 获取当前布局上文本控件的个数
								for (int j = 0; j < values.length; j++) {
									// A card holds the field views first and the button row last,
									// so with three fields the card has four children and j only
									// reaches the three text views.
									if (count > j) {
										LTextView lTextView = (LTextView) layout.getChildAt(j);
										if (lTextView != null && iscodeTables != null) {
											if (iscodeTables.length > j && iscodeTables[j]) {// 判断该字段是否是码表
												if (leapcodevalues != null && leapcodevalues.size() > j
														&& leapcodevalues.get(j) != null) {
													for (int k = 0; k < leapcodevalues.get(j).length; k++) {
														if (leapcodevalues.get(j)[k] != null) {
															String value = bean.getString(values[j], "");
															// The stored code id is compared with each entry's
															// code id; a match shows the code name and also
															// copies it into the single "codevaluename" field,
															// so with code fields 0 and 2 it ends up holding
															// field 2's name.
															if (value.equals(leapcodevalues.get(j)[k].getcodeid())) {
																lTextView.setValue(
																		leapcodevalues.get(j)[k].getcodevalue());
																bean.set("codevaluename",
																		leapcodevalues.get(j)[k].getcodevalue());
															}
														}
													}
												}
											} else {
												lTextView.setValue(bean.getString(values[j]));
											}
										}
									}
								}
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 给子表视图添加布局数据
	 * 
	 * @param bean
	 */
	public void addListItemTable(EntityBean bean) {
		// Each call makes a fresh UUID and writes it into the bean, so the bean always points at
		// the most recently built card.
		if (bean != null) {
			try {
				LinearLayout listItemTableLayout = new LinearLayout(context);
				listItemTableLayout.setOrientation(LinearLayout.VERTICAL);
				listItemTableLayout.setBackgroundColor(Color.parseColor("#F3F3F3"));
				String keyIndex = UUID.randomUUID().toString();
				listItemTableLayout.setTag(keyIndex);
				bean.set("itemUUID", keyIndex);
				// Fields are only rendered when both values and titles are set; a titles array
				// shorter than values gives blank titles.
				if (values != null && titles != null) {
					for (int i = 0; i < values.length; i++) {
						LTextView lTextView = new LTextView(context);
						lTextView.setTitleWidth(80);
						lTextView.setTitle(titles.length > i ? titles[i] : "");
						if (iscodeTables != null) {
							if (iscodeTables.length > i && iscodeTables[i]) {
								if (leapcodevalues != null && leapcodevalues.size() > i
										&& leapcodevalues.get(i) != null) {
									for (int k = 0; k < leapcodevalues.get(i).length; k++) {
										if (leapcodevalues.get(i)[k] != null) {
											String value = bean.getString(values[i], "");
											if (value.equals(leapcodevalues.get(i)[k].getcodeid())) {
												lTextView.setValue(leapcodevalues.get(i)[k].getcodevalue());
												bean.set("codevaluename", leapcodevalues.get(i)[k].getcodevalue());
											}
										}

									}
								}
							} else {
								lTextView.setValue(bean.getString(values[i]));
							}
						}
						if (listItemTableLayout != null) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							listItemTableLayout.addView(lTextView, params);
						}
					}
					// The button row is added even when editing is not allowed, in which case it
					// stays empty.
					LinearLayout btnLayout = new LinearLayout(context);
					btnLayout.setOrientation(LinearLayout.HORIZONTAL);
					btnLayout.setGravity(Gravity.CENTER);
					btnLayout.setPadding(0, 3, 0, 3);
					if (listItemTableLayout != null) {
						listItemTableLayout.addView(btnLayout,
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT));
					}

					// Both buttons carry the bean as their tag so the click handler acts on that
					// row.
					if (isCanEdit) {
						Button delBtn = new Button(context);
						delBtn.setBackgroundResource(R.drawable.childtable_btn_selector);
						delBtn.setText("删除");// 删除
						if (btnLayout != null) {
							btnLayout.addView(delBtn, new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						}
						delBtn.setTag(bean);
						delBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								EntityBean tagBean = (EntityBean) v.getTag();
								if (tagBean != null) {
									delListItemTable(tagBean);
								}

							}
						});
						Button editBtn = new Button(context);
						editBtn.setBackgroundResource(R.drawable.childtable_btn_selector);
						editBtn.setText("修改");// 修改
						if (btnLayout != null) {
							LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							btnParams.setMargins(10, 0, 0, 0);
							btnLayout.addView(editBtn, btnParams);
						}
						editBtn.setTag(bean);
						editBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								EntityBean tagBean = (EntityBean) v.getTag();
								if (tagBean != null) {
									// The listener receives this view and the row;
									// setiChildTableEditListener must have been called before an
									// edit button is tapped.
									iChildTableEditListener.onFJTableEdit(LChildTableView.this, tagBean);
								}
							}
						});
					}
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// 5 pixels on each side and 10 below separate the cards.
				layoutParams.setMargins(5, 0, 5, 10);
				addView(listItemTableLayout, layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除子表信息
	 * 
	 * @param delBean
	 */
	private void delListItemTable(EntityBean delBean) {
		// Rows never rendered have no itemUUID and are ignored. In flow mode the delete is only
		// logged and the card removed; with a parent the service must confirm before the card and
		// dataBeans entry go; otherwise removal is local.
		if (delBean != null) {
			String itemUUID = delBean.getString("itemUUID", null);
			if (itemUUID == null || "".equals(itemUUID)) {
				return;
			}
			if (isFlow) {
				addlwfBean(2, delBean);
				removeItemLayout(itemUUID);
			} else if (isHaveParentId) { // 存在父对象
				Boolean isDel = null;
				if (lServiceHelper != null) {
					isDel = (Boolean) lServiceHelper.call("beanDelete", Boolean.class, delBean);
				}
				if (isDel != null) {
					if (isDel) {
						removeItemLayout(itemUUID);
						dataBeans.remove(delBean);
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				dataBeans.remove(delBean);
				removeItemLayout(itemUUID);
			}

		}
	}

	/**
	 * 按标识删除item项
	 * 
	 * @param keyIndex
	 */
	public void removeItemLayout(String keyIndex) {
		// Removes only the first card whose tag equals keyIndex; keyIndex must be non-null and
		// every child is read as a LinearLayout.
		for (int i = 0; i < this.getChildCount(); i++) {
			LinearLayout child = (LinearLayout) this.getChildAt(i);
			if (child != null && child.getTag() != null) {
				if (keyIndex.equals((String) child.getTag())) {
					this.removeViewAt(i);
					break;
				}
			}
		}
	}

	/**
	 * 对流程中的数据做相关的处理操作 (用来区分哪些数据是要添加的，修改的和删除的)
	 * 
	 * @param _wf_childbean_update_type
	 *            更新的类型 0本张数据添加 1本张数据的更新 2删除
	 * @param bean
	 *            数据
	 */
	private void addlwfBean(int _wf_childbean_update_type, EntityBean bean) {
		// Beans without an id are ignored. For types 1 and 2 the log is searched from the end for
		// the same id: an update copies the field values in, a delete drops a row with a temporary
		// id or marks a server row as 2, and either way the method returns.
		if (bean != null && !("".equals(bean)) && beansList != null) {
			try {
				EntityBean modifEntityBean = null;
				String id = bean.getString("id");
				if (id == null || ("".equals(id))) {
					return;
				}
				if (1 == _wf_childbean_update_type || 2 == _wf_childbean_update_type) {// 修改
					// Example: a new row "newid_x" logged as 0, then edited, keeps type 0 with new
					// values; deleting it afterwards removes it from the log entirely, so nothing
					// is sent for it.
					for (int i = beansList.size() - 1; i >= 0; i--) {// 先从该保护集合中获取
						modifEntityBean = beansList.get(i);
						if (modifEntityBean != null && id.equals(modifEntityBean.getString("id"))) {
							if (1 == _wf_childbean_update_type) {// 1本表中的修改操作
								if (values != null) {
									for (int j = 0; j < values.length; j++) {
										// 重新设置该对象的属性值
										modifEntityBean.set(values[j], bean.get(values[j]));
									}
								}
							} else if (2 == _wf_childbean_update_type) {// 保存删除操作
								if (id.startsWith("newid_")) {// 删除和数据并不是存在于后台服务器的数据
									beansList.remove(i);
								} else {
									modifEntityBean.set("_wf_childbean_update_type", 2);
								}
							}
							return;
						}
					}
				}
				// A new row, or a delete of a row not yet in the log, gets a fresh bean; an update
				// of a loaded row reuses the matching childBeans entry, so its changes are applied
				// to that same object.
				if (0 == _wf_childbean_update_type || 2 == _wf_childbean_update_type) {// 操作的是新增的数据 直接新建一个
					modifEntityBean = new EntityBean();
				} else {
					if (childBeans != null && childBeans != null) {// 从原有的数据源中获取
						for (int i = 0; i < childBeans.length; i++) {
							EntityBean each = childBeans[i];
							if (each != null && each.getString("id").equals(id)) {
								modifEntityBean = each;
								break;
							}
						}
					}
				}
				if (modifEntityBean != null) {
					if (values != null) {// 重新设置属性值
						for (int j = 0; j < values.length; j++) {
							modifEntityBean.set(values[j], bean.get(values[j]));
						}
					}
					modifEntityBean.setParentField(filter);
					// The update type set here decides what getData reports for the row, and the
					// id is written back so later lookups by id find this entry.
					modifEntityBean.set("_wf_childbean_update_type", _wf_childbean_update_type);// 重新设置该数据的更新状态 重要属性
					modifEntityBean.set("id", id);
					beansList.add(modifEntityBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取数据源， 该数据源包括从数据库中获取的数据源
	 * 
	 * @return
	 */
	public EntityBean[] getData() {
		// The cached "codevaluename" display text is cleared on every bean in both lists so it is
		// not sent with the row data.
		if (dataBeans != null && dataBeans.size() > 0) {// 这里主要是屏蔽码值对应的key值属性
			for (int i = 0; i < dataBeans.size(); i++) {
				if (values != null && dataBeans.get(i) != null) {
					for (int j = 0; j < values.length; j++) {
						dataBeans.get(i).set("codevaluename", null);
					}
				}
			}
		}
		if (beansList != null && beansList.size() > 0) {// 这里主要是屏蔽码值对应的key值属性
			for (int i = 0; i < beansList.size(); i++) {
				if (values != null && beansList.get(i) != null) {
					for (int j = 0; j < values.length; j++) {
						beansList.get(i).set("codevaluename", null);
					}
				}
			}
		}
		// In flow mode the change log is returned, with temporary ids cleared and every bean given
		// the module name.
		if (isFlow) {
			if (beansList != null && beansList.size() > 0) {
				EntityBean[] entityBeans = new EntityBean[beansList.size()];
				for (int i = 0; i < beansList.size(); i++) {
					if (beansList.get(i).getString("id", null) != null
							&& ((String) beansList.get(i).getString("id", null)).startsWith("newid_")) {// 屏蔽 id
																											// 前新加的随机
																											// id值
						beansList.get(i).set("id", null);
					}
					beansList.get(i).setbeanname(moduleName);
					entityBeans[i] = beansList.get(i);
				}
				return entityBeans;
			}
		} else {
			if (dataBeans != null && dataBeans.size() > 0) {
				EntityBean[] entityBeans = new EntityBean[dataBeans.size()];
				for (int i = 0; i < dataBeans.size(); i++) {
					if (dataBeans.get(i) != null) {
						if (dataBeans.get(i).getString("id", null) != null
								&& ((String) dataBeans.get(i).getString("id", null)).startsWith("newid_")) {
							dataBeans.get(i).set("id", null);
						}
						// During a start flow every row is stamped as an update (same table) or an
						// add (different table), replacing the loaded value of -1.
						if (isStartFlow) {
							if (isSameTable)
								dataBeans.get(i).set("_wf_childbean_update_type", 1);
							else
								dataBeans.get(i).set("_wf_childbean_update_type", 0);
						}
						entityBeans[i] = dataBeans.get(i);
					}
				}
				return entityBeans;
			}
		}
		// Null when the list chosen for the current mode is empty.
		return null;
	}

	/**
	 * 做相关的保存操作
	 * 
	 * @param entityBean
	 */
	public boolean save(EntityBean entityBean) {
		// Only runs when no parent exists yet. Ids are copied first because getData clears
		// temporary ids on the beans in place.
		if (!isHaveParentId && lServiceHelper != null) {
			List<String> oldIds = new ArrayList<String>();
			if (dataBeans != null) {
				for (EntityBean bean : dataBeans) {
					oldIds.add(bean == null ? null : bean.getString("id", null));
				}
			}
			EntityBean[] array = getData();
			// Parent and child rows are created in one call; a non-empty id counts as success and
			// becomes the parent's id.
			String entityId = (String) lServiceHelper.call("beanCreate", String.class, entityBean, array);
			if (entityId != null && !("".equals(entityId))) {
				if (parentBean != null) {
					parentBean.set("id", entityId);
				}
				return true;
			}
			// 保存未成功时恢复临时 id
			if (dataBeans != null) {
				// On failure the ids are restored by position, so rows get back their "newid_" ids
				// and a later save sees the same state.
				for (int i = 0; i < dataBeans.size() && i < oldIds.size(); i++) {
					if (dataBeans.get(i) != null) {
						dataBeans.get(i).set("id", oldIds.get(i));
					}
				}
			}
		}
		return false;
	}

	/**
	 * 做相关的销毁操作
	 */
	public void onDestroy() {
		// Releases both helpers and nulls the state and lists.
		iChildTableEditListener = null;
		if (lServiceHelper != null)
			lServiceHelper.OnDestroy();
		lServiceHelper = null;
		if (lCodeValueHelper != null) {
			lCodeValueHelper.OnDestroy();
		}
		lCodeValueHelper = null;
		leapcodevalues = null;
		values = null;
		titles = null;
		filter = null;
		childBeans = null;
		parentBean = null;
		moduleName = null;
		filterValue = null;
		dataBeans = null;
		beansList = null;
	}

	/**
	 * 判断该表下有没有需要填的数据
	 * 
	 * @return
	 */
	public boolean getIsHaveDate() {
		// True when rows were loaded or supplied, or when flow changes have been logged.
		if (childBeans != null && childBeans.length > 0 || (beansList != null && beansList.size() > 0)) {
			return true;
		}
		return false;
	}

}
