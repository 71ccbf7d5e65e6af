/*
 * Keeps a registry of services configured in an XML resource, plus the activities and WebViews
 * bound to pages, keyed by a sequential sid. init runs loadService once: it turns the attributes
 * of each service tag into a ServiceBean by reflection, registers the bean by id and builds an
 * instance up front for singletons. getService returns the cached singleton or a new instance for
 * other services. bindWebView assigns a sid, records the activity and WebView under it, and
 * exposes each service whose jscall is "1" to the page's JavaScript under the service id.
 */
package com.obvaren.base.ui.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.LogUtil;

import com.google.gson.Gson;
import com.obvaren.base.ui.activity.WindowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 服务管理类，负责管理所有的服务。
 * 内部类ServiceBean为service项中保存的元素。
 * 初始化由xml资源中的service部分控制。
 * 该类的主要功能是 保存基础的service（如果是单例就保存实例） 维护页面和webview的关系 通过sid找到对应的页面和webview
 */
public class ServiceManager {
	/**
	 * 初始化标志位，防止重复加载
	 */
	public boolean mbInited = false;
	/**
	 * 用于管理sid的计数器
	 */
	public int mSidSeq = 0;

	/**
	 * 用于锁住mSidSeq的线程安全
	 */
	public Object mLockSidSeq = new Object();

	/**
	 * 保存所有service（单例），保存当前加载完成的service就是单例模式的 Map的key是
	 * ServiceBean里面的id，这里假设每个id都不重复
	 */
	public ConcurrentHashMap<String, BaseService> mMapService = new ConcurrentHashMap<String, BaseService>();

	/**
	 * 保存所有service的配置参数
	 */
	public ConcurrentHashMap<String, ServiceBean> mMapServiceBean = new ConcurrentHashMap<String, ServiceBean>();

	/**
	 * 保存所有当前activity对应的sid
	 */
	public Object mLockmMapSidActivity = new Object();
	public ConcurrentHashMap<Integer, AppCompatActivity> mMapSidActivity = new ConcurrentHashMap<Integer, AppCompatActivity>();

	/**
	 * 保存所有sid对应的WebView
	 */
	public ConcurrentHashMap<Integer, WebView> mMapSidWebView = new ConcurrentHashMap<Integer, WebView>();

	/**
	 * 根据配置文件初始化service的list<br>
	 * 可以根据配置文件加载一些service，
	 * 
	 * @param resXmlId
	 *            xml资源id
	 * @param context
	 *            上下文
	 */
	synchronized private void loadService(int resXmlId, Context context) {
		// mbInited is set before parsing, so a parse that fails part way still blocks any later
		// call.
		if (mbInited) {
			LogUtil.error("ServiceManager", "重复调用loadService，系统将忽略本次调用");
			return;
		}
		mbInited = true;
		XmlResourceParser parser = context.getResources().getXml(resXmlId);
		int iCount = 0;
		try {
			// The parser moves one event at a time; only start tags named service are used, and
			// all other events are skipped.
			while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlResourceParser.START_TAG) {
					if (parser.getName().equals("service")) {
						HashMap<String, String> mapTemp = new HashMap<String, String>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attributeName = parser.getAttributeName(i);
							String attributeValue = parser.getAttributeValue(i);
							mapTemp.put(attributeName, attributeValue);
						}
						ServiceBean servicebean = serviceFromMap(mapTemp);
						// Non-singleton services count as loaded without being instantiated, since
						// initService returns true for them at once.
						if (initService(servicebean, context)) {
							iCount++;
							LogUtil.info("ServiceManager", "初始化服务："
									+ servicebean.getId() + "完毕");
						}
					}
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			LogUtil.printException(e);
		} catch (IOException e) {
			LogUtil.printException(e);
		} finally {
			// The finally block closes the parser on success and on both caught exceptions.
			parser.close();
		}
		LogUtil.info("初始化", "初始化service完毕，共加载：" + iCount + " 个service");

	}

	/**
	 * 初始化一个service，并将其加入两个map，即ConcurrentHashMap<String, BaseService>
	 * mMapService和ConcurrentHashMap<String, ServiceBean> mMapServiceBean中
	 * 
	 * @param serbean
	 * @param context
	 * @return 是否已初始化完成
	 */
	private boolean initService(ServiceBean serbean, Context context) {
		String id = serbean.getId();
		// An empty id or classname means the attribute was missing, since ServiceBean starts with
		// "".
		if ("".equals(id)) {
			LogUtil.error("错误", "当前service未配置id:" + serbean.toString());
			return false;
		}
		String sClassName = serbean.getClassname();
		if ("".equals(sClassName)) {
			LogUtil.error("错误", "当前service未配置classname:" + serbean.toString());
			return false;
		}
		// The bean is registered before instantiation, so a singleton whose class fails to load
		// stays listed and getService then returns null for it; a duplicate id replaces the
		// earlier bean.
		mMapServiceBean.put(id, serbean); // 将该服务放入保存所有service的map

		// singleton defaults to "1", so a tag without the attribute is treated as a singleton.
		if ("1".equals(serbean.getSingleton())) {
			try {
				// 如果是单例的，就取生成对应的实例
				BaseService serviceOne = (BaseService) Class.forName(sClassName)
						.newInstance();
				mMapService.put(id, serviceOne);
				return true;

			} catch (ClassNotFoundException e) {
				LogUtil.printException(e);
				LogUtil.error("ServiceManager", "根据配置无法找到类：" + serbean.getClassname());
			} catch (Exception e) {
				LogUtil.printException(e);
				LogUtil.error("ServiceManager", "根据配置创建service失败：" + serbean.getClassname());
			}
			return false;
		} else
			return true;
	}

	/**
	 * 这个类是用来保存从config文件中读出的service的配置信息，用来在初始化service的时候使用
	 * 
	 */
	public class ServiceBean {
		@Override
		public String toString() {
			// Serialises the bean's fields to JSON for the error logs in initService.
			return new Gson().toJson(this);
		}

		public String id = "";
		public String classname = "";
		/**
		 * Default "1" makes services singletons unless the config says otherwise.
		 */
		public String singleton = "1";
		/**
		 * Left null when absent; callers compare with "1".equals, so null means not exposed to
		 * JavaScript.
		 */
		public String jscall;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getClassname() {
			return classname;
		}

		public void setClassname(String classname) {
			this.classname = classname;
		}

		public String getSingleton() {
			return singleton;
		}

		public void setSingleton(String singleton) {
			this.singleton = singleton;
		}

		/**
		 * 是否加载到js中 1则加载
		 */
		public String getJscall() {
			return jscall;
		}

		public void setJscall(String jscall) {
			this.jscall = jscall;
		}

	}

	/**
	 * 将一个service配置信息从Map中取出放到ServiceBean对象中 ServiceBean中有什么属性取决于Map里面有什么key
	 * 
	 * @param map
	 *            service的配置信息对应的map
	 * @return serviceBean 从map中生成的用于保存service配置信息的ServiceBean
	 */
	private ServiceBean serviceFromMap(Map map) {
		// Only public fields are filled, and each only when an attribute has exactly its name;
		// other attributes are ignored.
		Field[] fields = ServiceBean.class.getFields();
		ServiceBean sb = new ServiceBean();
		for (Field field : fields) {
			if (map.containsKey(field.getName())) {

				try {
					// All fields are Strings, so the raw attribute value can be assigned directly.
					field.set(sb, map.get(field.getName()));
				} catch (Exception e) {
					LogUtil.printException(e);
					LogUtil.error("转换错误", "从配置中转换service对象错误");
				}
			}
		}
		return sb;
	}

	/**
	 * 构造函数
	 */
	public ServiceManager() {

	}

	/**
	 * 生成sid，线程安全
	 * 
	 * @return sid为自增整数
	 */
	private int getNewSid() {
		synchronized (mLockSidSeq) {
			// Pre-increment makes the first sid 1, which removeAllActivity treats as the main
			// window.
			return ++mSidSeq;
		}
	}

	/**
	 * 将WebView和它所绑定的webact绑定到全局保存的当前web信息的map中
	 * 
	 * @param act
	 *            页面
	 * @param webView
	 *            js加载到的工具
	 * @return sid 绑定后的id号
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public int bindWebView(AppCompatActivity act, WebView webView) {
		int newsid = getNewSid();
		// Activity-map writes share this lock with getActivity, getAllActivity and
		// removeAllActivity.
		synchronized (mLockmMapSidActivity) {
			mMapSidActivity.put(new Integer(newsid), act);
		}
		mMapSidWebView.put(new Integer(newsid), webView);
		Iterator it = mMapServiceBean.keySet().iterator();
		while (it.hasNext()) {
			String servicename = (String) it.next();
			// The exposed object is what getService hands out (the cached singleton, or a new
			// instance), and the JavaScript name is the service id.
			if ("1".equals(mMapServiceBean.get(servicename).getJscall()))
				webView.addJavascriptInterface(getService(servicename),
						servicename);
		}
		return newsid;
	}

	/**
	 * 从Map中获取当前activity的方法
	 * 
	 * @param iSID
	 * @return
	 */
	public AppCompatActivity getActivity(int iSID) {
		synchronized (mLockmMapSidActivity) {
			// Returns null for an unknown or removed sid.
			return mMapSidActivity.get(iSID);
		}
	}

	/**
	 * 获取全部Activity的列表
	 * 
	 * @return
	 */
	public List<Activity> getAllActivity() {
		synchronized (mLockmMapSidActivity) {
			List<Activity> list = new ArrayList<Activity>();
			for (Integer key : mMapSidActivity.keySet()) {
				// Builds a snapshot list, so later map changes do not affect the caller's list.
				list.add(mMapSidActivity.get(key));
			}
			return list;
		}

	}

	/**
	 * 通过服务的ID取得服务<br><br>
	 * 
	 * @param id
	 *            service的id，来源为配置中的service项
	 * @return 经过配置后的service对象
	 */
	public BaseService getService(String id) {
		// An unknown id is logged and yields null.
		if (!mMapServiceBean.containsKey(id)) {
			LogUtil.error("ServiceManager", "获取ID为：" + id + "的服务失败!");
			return null;
		} else {
			ServiceBean sb = mMapServiceBean.get(id); // 取得sb对象
			if ("1".equals(sb.getSingleton())) {
				// 单例情况下，直接从缓存中取出对应对象
				if (!mMapService.containsKey(id)) {
					LogUtil.error("ServiceManager", "获取ID为：" + id + "的服务实例失败!");
					return null;
				} else
					return mMapService.get(id);
			} else {
				// 非单例，需要每次新建对象
				try {
					// A new object is built on every call, so callers never share state through
					// it.
					return (BaseService) Class.forName(
							sb.getClassname()).newInstance();
				} catch (ClassNotFoundException e) {
					LogUtil.printException(e);
					LogUtil.error("ServiceManager",
							"根据配置无法找到类：" + sb.getClassname());
				} catch (Exception e) {
					LogUtil.printException(e);
					LogUtil.error("ServiceManager",
							"根据配置创建service失败：" + sb.getClassname());
				}
			}
		}

		return null;
	}

	/**
	 * 在全局map中获取指定id的WebView
	 * 
	 * @param iSID
	 * @return
	 */
	public WebView getWebView(int iSID) {
		// Returns null for an unknown or removed sid.
		return mMapSidWebView.get(iSID);
	}

	/**
	 * 初始化
	 * 
	 * @param resXmlId
	 *            xml资源id
	 * @param context
	 *            上下文
	 */
	public void init(int resXmlId, Context context) {
		loadService(resXmlId, context);
	}

	/**
	 * Matches by identity and removes only the first match; the WebView under the same sid stays
	 * until removeWebView.
	 */
	public void removeActivity(Activity act) {
		for (Integer ikey : mMapSidActivity.keySet()) {
			if (mMapSidActivity.get(ikey) == act) {
				mMapSidActivity.remove(ikey);
				break;
			}
		}
	}

	/**
	 * 从当前页面集合中移除除第一个页面以外的所有页面
	 */
	public void removeAllActivity() {
		// With no entry under sid 1, mainact is null and every activity is removed; any other type
		// under sid 1 makes the cast throw.
		WindowActivity mainact = (WindowActivity) mMapSidActivity.get(1);
		synchronized (mLockmMapSidActivity) {
			// ConcurrentHashMap key-set iteration tolerates removal during the loop.
			for (Integer ikey : mMapSidActivity.keySet()) {
				if (mMapSidActivity.get(ikey) != mainact) {
					mMapSidActivity.remove(ikey);
				}
			}
		}

	}

	/**
	 * Matches by identity and removes only the first matching sid.
	 */
	public void removeWebView(WebView view) {
		for (Integer ikey : mMapSidWebView.keySet()) {
			if (mMapSidWebView.get(ikey) == view) {
				mMapSidWebView.remove(ikey);
				break;
			}
		}

	}
}
