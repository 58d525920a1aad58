/*
 * Declares the public types of the IDC layer: module keys, listener and service interfaces for
 * modules, commands, LAN traversal, device detection and connections, plus device info and enums.
 * Only IdcModuleKey and IdcDevInfo contain code; the other members are interfaces and enums.
 */
package com.alibaba.cloudgame.joystick.client.idc.api;

import com.alibaba.cloudgame.joystick.client.devmgr.api.CustomPadListener;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_CmdReqBase;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_CmdRespBase;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginReq;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

import java.util.List;
import java.util.Map;

public class IdcPublic {
	/**
	 * A key made of a name and a category, compared by value through equals and hashCode. The
	 * one-argument constructor sets the category to "". Both fields must be non-null, because
	 * hashCode and equals call methods on them.
	 */
	public static class IdcModuleKey {
		public IdcModuleKey(String name_, String category_) {
			mName = name_;
			mCategory = category_;
		}
		
		public IdcModuleKey(String name_) {
			mName = name_;
			mCategory = "";
		}
		
		public String getName() {
			return mName;
		}
		
		public String getCategory() {
			return mCategory;
		}
		
		@Override
		public String toString() {
			// Prints NULL in place of the category when StrUtil.isValidStr rejects it.
			return String.format("[%s@%s]", mName, StrUtil.isValidStr(mCategory)? mCategory: "NULL");
		}
		
		@Override
		public int hashCode() {
			// Equal keys give equal products, so the hash is consistent with equals. "".hashCode()
			// is 0, so every key with an empty category hashes to 0.
			return mName.hashCode() * mCategory.hashCode();
		}
		
		@Override
		public boolean equals(Object obj_) {
			if (null == obj_) {
				return false;
			}
			if (obj_ == this) {
				return true;
			}
			// The classes must match exactly, so an instance of a subclass never equals an
			// IdcModuleKey.
			if (obj_.getClass() != this.getClass()) {
				return false;
			}
			IdcModuleKey id = (IdcModuleKey)obj_;
			return mName.equals(id.mName) && mCategory.equals(id.mCategory);
		}
		
		private String mName;
		private String mCategory;
	}
	
	public interface IIdcModuleAvailabilityListener {
		void onModuleOnline(IdcModuleKey moduleKey_);
		void onModuleOffline(IdcModuleKey moduleKey_);
	}
	
	public interface IIdcVConnListener {
		void onRecvPacket(byte[] buff_);
	}
	
	public interface IIdcRemoteModule {
		IdcModuleKey getKey();
		int getVer();
		String getExtProp();
		void registerVConnListener(IIdcVConnListener listener_);
		void unregisterVConnListenerIf(IIdcVConnListener listener_);
	}
	
	/**
	 * The key and category overloads of isModuleOnline, tryOpenModule and closeModuleIf let
	 * callers address either one exact module or a whole category.
	 */
	public interface IIDC {
		IIdcRemoteModule acquireModule(IdcModuleKey moduleKey_);
		boolean isModuleOnline(IdcModuleKey moduleKey_);
		boolean isModuleOnline(String category_);
		void tryOpenModule(IdcModuleKey moduleKey_, IIdcModuleAvailabilityListener listener_);
		void closeModuleIf(IdcModuleKey moduleKey_);
		void tryOpenModule(String category_, IIdcModuleAvailabilityListener listener_);
		void closeModuleIf(String category_);
		List<IdcModuleKey> getCategoryOnlineModules(String category_);
		void removeCateogryListenerIf(String category_);
		void tryOpenCategory(String category_, IIdcModuleAvailabilityListener listener_);
	}
	
	public interface IIdcCmdRespHandler {
		void onResp(IdcPacket_CmdRespBase resp_);
	}
	
	public interface IIdcCmds {
		void sendCmdReq(IdcPacket_CmdReqBase req_, IIdcCmdRespHandler handler_);
		int cancelReqIf(IIdcCmdRespHandler handler_);
		void cancelReqIf(int seq_);
		void launchRemoteService(String pkg_, String svcName_);
		void launchRemoteActivity(String pkg_, String activityName_);
	}
	
	public interface IIdcTraversalListener {
		void onDevDetected(IdcDevInfo devInfo_);
		void onStartDetect();
		void onFinishDetectIf();
		void onDetectProgress(int toDetectCnt_, int detectedCnt_);
	}
	
	public interface IIdcTraversal {
		boolean traverseLan();
		void cancelIf();
		boolean isTraversing();
		void registerTraversalListener(IIdcTraversalListener listener_);
		void unregisterTraversalListenerIf(IIdcTraversalListener listener_);
	}
	
	public interface IIdcDetectorListener {
		void onDetectResult(IIdcDetector detector_, IdcDevInfo devInfo_);
	}
	
	public interface IIdcDetector {
		String getToDetectIp();
		void detect();
	}
	
	public enum IdcDevType {
		LAN,
		WAN,
	}
	
	public enum IdcDevUpdatedItem {
		DEV_NAME,
	}
	
	public enum IdcCommErr {
		NO_NETWORK,
		CONNECTION_ERR,
		CONNECT_FAILED,
	}
	
	/**
	 * A mutable holder of device details, with every field public and unchecked.
	 */
	public static class IdcDevInfo {
		public String mDevName;
		public String mDevModel;
		public String mDevUuid;
		public String mDevAddr;
		public int mDevPort;
		public int mVer;
		public String mDevOs;
		public String mDevOsVer;
		public Map<String, byte[]> mDdhParams;
		public IdcDevType mDevType;
		public boolean mIsEncrypted;
		
		@Override
		public String toString() {
			// mDdhParams must be set before printing, because size() is called on it and a null
			// map throws a NullPointerException.
			return "[" + mDevAddr + ":" + mDevPort + ", " + mDevType + ", " + mVer + ", name: " + mDevName + ", model: " + mDevModel + ", " + mDevUuid + ", os: " + mDevOs + ", os ver: " + mDevOsVer + ", ddh: " + mDdhParams.size() + ", encrypted: " + mIsEncrypted + "]";
		}
		
		/**
		 * Compares enum identity; with mDevType unset (null), it returns true only when type_ is
		 * also null.
		 */
		public boolean checkType(IdcDevType type_) {
			return mDevType == type_;
		}
	}
	
	public interface IIdcCommListener {
		void onEstablished();
		void onDisconnected();
	}

	/**
	 * Adds callbacks for raw packets, connection targets, connection errors and device-info
	 * updates to the two base callbacks.
	 */
	public interface IIdcCommListenerEx extends IIdcCommListener {
		void onRawPacket(BaseIdcPacket p_);
		void onToConnectDevInfo(String devIp_, IdcDevType devType_);
		void onConnectDevErr(IdcCommErr errType_);
		void onDevInfoUpdate(IdcDevUpdatedItem updatedItem_);
	}
	

	public interface IIdcComm {
		/**
		 * extParams carries extra connection arguments of any type.
		 */
		void connect(String devIp_, int port_, IdcPacket_LoginReq.IdcLoginType loginType_, Object... extParams_);
		void disconnectIf();
		IdcDevInfo getEstablishedDevInfo();
		String getGamePadJonStr();
		boolean isEstablished();
		void registerCommListener(IIdcCommListener listener_);
		void unregisterCommListenerIf(IIdcCommListener listener_);
		void sendPacket(BaseIdcPacket packet_);
		void setCustomPadListener(CustomPadListener customPadListener);
	}
	

}
