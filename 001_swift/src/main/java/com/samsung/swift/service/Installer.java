/*
 * Extracts a zip package of native binaries and data into the app's private files directory on a
 * worker thread, and reports each state change as a broadcast. run() picks the source: a bundled
 * raw resource, or a zip on external or system storage, chosen by developer mode. It streams each
 * entry into a temporary file, sets its permissions, renames it into place, and then writes an
 * "installed" marker holding the app's versionCode. isInstalled() compares that marker with the
 * current versionCode and wipes the files directory on a mismatch, so a new app version forces a
 * reinstall. A failure during copying deletes what was already copied, newest first.
 */
package com.samsung.swift.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.util.LinuxIO;
import com.samsung.swift.util.PathSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
 * zip扩展包安装类，从raw资源、SD卡或系统目录中的升级包进行解压安装</br>
 * 实现Runnable接口，在线程中执行解压安装。
 */
public class Installer implements Runnable {
	// 此变量来标明是否是全局模式
	private boolean world = false;
	// 状态广播中使用的extra键
	public static final String INSTALLER_EXTRA_STATE = "state";
	public static final String INSTALLER_EXTRA_FILE = "file";
	public static final String INSTALLER_EXTRA_PROGRESS = "progress";
	// TAG信息
	private static final String LOGTAG = Installer.class.getSimpleName();
	// 下载地址的字符串信息
	private static final String ZIP_DOWNLOAD_URL = "http://203.0.113.10/webphone/swift.package.zip";
	// 本地sd卡的升级包
	private static final File ZIP_LOCAL = new File(PathSettings.getSdcardPath() + "/swift.package.zip");
	// 覆盖预安装升级包
	private static final File ZIP_PRELOAD = new File(PathSettings.getSdcardPath() + "/sdcard/swift.preload.package.zip");
	// 预安装到系统的升级包
	private static final File ZIP_IN_SYSTEM = new File(PathSettings.getSystemPath() + "/storage/sdcard0/swift.package.zip");
	// 可执行文件列表
	private static final List<String> EXECUTABLES = Arrays.asList("fastcgicontainer", "lighttpd", "plugintester","ffmpeg");
	// 缓冲区大小
	private static final int BUFFER_SIZE = 100 * 1024;// 100K
	// installed标记文件记录的权限位掩码
	private static final int WORLD_MASK = 0666;
	// installed标记文件记录的权限位掩码
	private static final int PRODUCTION_MASK = 0660;
	// 常量
	public static final String STATE_EVENT = Installer.class.getName() + "/STATECHANGE";
	// 下载的时间
	public static int DOWNLOADTIMEOUT = 10 * 1000;
	// 列出安装的状态
	public static final int STATE_IDLE = 0;
	/**
	 * On success run() moves through INIT_DOWNLOAD, COPY, CONFIGURE and COMPLETE. A failure sets
	 * ERROR, and ROLLBACK follows only if files had already been copied, so listeners can see
	 * ERROR and then ROLLBACK.
	 */
	public static final int STATE_INIT_DOWNLOAD = 1;
	public static final int STATE_COPY = 2;
	public static final int STATE_CONFIGURE = 3;
	public static final int STATE_ROLLBACK = 4;
	public static final int STATE_ERROR = 5;
	public static final int STATE_COMPLETE = 6;

	// 记录当前安装的文件名
	private String installedFile;
	// 记录安装的百分比
	private short installProgress;
	// 当前安装的状态
	private int state = isInstalled() ? STATE_COMPLETE : STATE_IDLE;

	public synchronized boolean isWorld() {
		return world;
	}

	public synchronized void setWorld(boolean world) {
		this.world = world;
	}

	public synchronized String getInstalledFile() {
		return installedFile;
	}

	public synchronized void setInstalledFile(String installedFile) {
		this.installedFile = installedFile;
	}

	public synchronized int getProgress() {
		return installProgress;
	}

	private synchronized void setProgress(short progress) {
		this.installProgress = progress;
	}

	//文件权限掩码
	private int getPermissionsMask() {
		// 0660 gives owner and group read/write; world mode 0666 adds read/write for everyone.
		return world ? WORLD_MASK : PRODUCTION_MASK;
	}

	private int getPermissionsExecutableMask() {
		// add in execute bits
		int mask = getPermissionsMask();
		// Adding bits works because neither base mask contains execute bits: production gives 0660
		// + 0110 = 0770, and world gives 0666 + 0110 + 0001 = 0777.
		mask += 0100 + 0010; // user and group may execute
		mask += world ? 0001 : 0; // maybe everyone can execute
		return mask;
	}

	// 完成标志
	private static File installFile() {
		// The marker is named "installed" and sits in the files directory; run() writes it only
		// after every entry has been copied, so a partial install never reads as installed.
		return getFileStreamPath("installed");
	}

	// 完成标志
	public static boolean isInstalled() {
		// Also runs when an Installer is constructed, to initialise state. A marker whose number
		// differs from the versionCode (an unreadable or non-numeric marker reads as 0) causes
		// everything under the files directory, marker included, to be deleted.
		boolean ret = false;

		if (installFile().exists()) // See if installed
		{
			int app_version = getPackageVersionNumber();
			int file_version = getInstallFileVersionNumber();

			Log.w(LOGTAG, "isInstalled: packageVersion: " + app_version + " installFileVersion: " + file_version);

			if (app_version != file_version) // if versions don't match clean
												// up
			{
				deleteFilesDirContents();
			}
			else
			{
				ret = true;
			}
		}

		return ret;
	}

	// 删除应用侧的安装副本
	private static void deleteFilesDirContents() {
		// Only the children are deleted; the files directory itself is kept.
		File f = Swift.getApplicationContext().getFilesDir();
		File[] contents = f.listFiles();
		if (contents != null) {
			for (File file : contents) {
				deleteRecursively(file);
			}
		}
	}

	private static void deleteRecursively(File f) {
		if (f != null) {
			// Directories are emptied depth-first before their own delete, because File.delete
			// does not remove a non-empty directory.
			if (!f.isDirectory())
				f.delete();
			else {
				File[] contents = f.listFiles();
				if (contents != null) {
					for (File file : contents) {
						deleteRecursively(file);
					}
				}
				f.delete();
			}
		}
	}

	private static int getPackageVersionNumber() {
		Context c = Swift.getApplicationContext();
		String packageName = c.getPackageName();
		// Stays 0 if the package lookup fails.
		int assignedVersionCode = 0;

		try {
			PackageInfo pi = c
				.getPackageManager()
				.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			assignedVersionCode = pi.versionCode;
			Log.d(LOGTAG, "getPackageVersionNumber: Android versionCode == "
				+ assignedVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(LOGTAG,
				"getPackageVersionNumber: NameNotFoundException retrieving package info for " + packageName);
		}

		return assignedVersionCode;
	}

	private static int getInstallFileVersionNumber() {
		// Returns 0 when the marker is missing, empty or not a plain integer on its first line.
		int version = 0;

		FileInputStream fs = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		try {
			fs = openFileInput(installFile().getName());
			isr = new InputStreamReader(fs);
			br = new BufferedReader(isr);

			try {
				String line = br.readLine();
				if (line != null) {
					try {
						version = Integer.parseInt(line);
					} catch (NumberFormatException e) {
						Log.w(LOGTAG, "NumberFormatException incorrect format.");
					}
				}
			} catch (IOException e) {
				Log.w(LOGTAG, "IOException reading install file.");
			}
		} catch (FileNotFoundException e) {
			Log.w(LOGTAG, "FileNotFoundException reading install file.");
		}
		// clean everything up
		try {
			if (fs != null)
				fs.close();
			if (isr != null)
				isr.close();
			if (br != null)
				br.close();
		} catch (IOException e) {
			Log.w(LOGTAG, "IOException closing file.");
		}

		return version;
	}

	public synchronized int getState() {
		return state;
	}

	private synchronized void setState(final int state) {
		// Every state change is broadcast at once, together with the current file name and
		// progress.
		this.state = state;
		fireBroadcast();
	}

	private File getFilesDir() {
		return Swift.getApplicationContext().getFilesDir();
	}

	private static File getFileStreamPath(String string) {
		return Swift.getApplicationContext().getFileStreamPath(string);
	}

	private FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
		return Swift.getApplicationContext().openFileOutput(name, mode);
	}

	private static FileInputStream openFileInput(final String name) throws FileNotFoundException {
		return Swift.getApplicationContext().openFileInput(name);
	}

	public synchronized void fireBroadcast() {
		// installProgress is a short, so receivers read the progress extra as a short. The file
		// extra is null outside entry copying.
		Intent itt = new Intent(STATE_EVENT);
		itt.putExtra(INSTALLER_EXTRA_STATE, state);
		itt.putExtra(INSTALLER_EXTRA_FILE, installedFile);
		itt.putExtra(INSTALLER_EXTRA_PROGRESS, installProgress);

		SwiftService.instance().sendBroadcast(itt);
	}

	@Override
	public void run() {
		//检查手机的厂商信息，非指定厂商的手机在非开发者模式下不执行。
		String manufacturer = ((String) Swift.getString(R.string.manufacturer)).toLowerCase();
		// The configured manufacturer string is matched case-insensitively against either
		// Build.MANUFACTURER or Build.BRAND. Without a match, and outside developer mode, run()
		// returns before taking the wake lock.
		boolean isSamsung = Build.MANUFACTURER.toLowerCase().equals(manufacturer)
			|| Build.BRAND.toLowerCase().equals(manufacturer);
		if (!Swift.isUseDeveloperMode() && !isSamsung)
			return;

		//获取wakelock
		PowerManager pm = (PowerManager) Swift.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "swift CPU");
		// The partial wake lock keeps the CPU running with the screen off. The outer finally
		// releases it on every path after this point.
		wl.acquire();

		long size = -1;
		long sizeSoFar = 0;

		URL url = null;
		ZipInputStream zin = null;
		List<File> filesCopied = new ArrayList<File>();

		try {
			setState(STATE_INIT_DOWNLOAD);
			boolean zipRawExists = false;
			
			//判断zip升级包的来源：raw目录、SD卡或系统目录
			//Find local zip file
			Log.d(LOGTAG, "Checking if internal zipfile exists...");
			try {
				Resources res = Swift.getApplicationContext().getResources();
				// getIdentifier returns 0 when the resource is absent, and openRawResourceFd then
				// throws NotFoundException, which is caught below. On success, size starts as the
				// resource's byte length.
				int resID = res.getIdentifier("swiftzip", "raw", Swift.getApplicationContext().getPackageName());
				Log.d(LOGTAG, "Resource id: " + resID);
				AssetFileDescriptor afd = res.openRawResourceFd(resID);
				size = afd.getLength();
				
				afd.close();
				zin = new ZipInputStream(res.openRawResource(resID));
				zipRawExists = true;					
				Log.d(LOGTAG, "Installing from internal zipfile");				
			} 
			catch (Resources.NotFoundException e) {
				Log.d(LOGTAG, "No internal zipfile present");				
			} 
			catch (IOException e) {
				throw new AssertionError(e);
			}

			// In developer mode only ZIP_LOCAL is checked, and it wins over the raw resource
			// because a URL source replaces zin below. Otherwise external zips are used only when
			// no raw resource exists, tried in the order preload, system, local.
			if (Swift.isUseDeveloperMode()) {
				if (ZIP_LOCAL.exists()) {
					Log.d(LOGTAG, "Local zipfile exists, installing from the zipfile on THE SD card");

					try {
						url = new URL("file://" + ZIP_LOCAL);
					} catch (MalformedURLException e) {
						// will never happen
						throw new AssertionError(e);
					}
				}
			} 
			else {
				if (!zipRawExists) {
					if (ZIP_PRELOAD.exists()) {
						Log.d(LOGTAG, "Using preload overide zipfile on SD card");
						try {
							url = new URL("file://" + ZIP_PRELOAD);
						} catch (MalformedURLException e) {
							// will never happen
							throw new AssertionError(e);
						}
					} else if (ZIP_IN_SYSTEM.exists()) {
						Log.d(LOGTAG, "Local zipfile exists , installing from zipfile in System folder");

						try {
							url = new URL("file://" + ZIP_IN_SYSTEM);
						} catch (MalformedURLException e) {
							// will never happen
							throw new AssertionError(e);
						}
					} else if (ZIP_LOCAL.exists()) {
						Log.d(LOGTAG, "Local zipfile exists, installing from zipfile on SD card");

						try {
							url = new URL("file://" + ZIP_LOCAL);
						} catch (MalformedURLException e) {
							// will never happen
							throw new AssertionError(e);
						}
					}
				}
			}

			// With no source at all, nothing is touched and the state goes straight to ERROR.
			if (zin == null && url == null) {
				setState(STATE_ERROR);
			} else {
				int BUFFER = BUFFER_SIZE;

				try {
					if (url != null) {
						URLConnection ucon = url.openConnection();
						ucon.setReadTimeout(DOWNLOADTIMEOUT);
						ucon.setConnectTimeout(DOWNLOADTIMEOUT);
						// For a file: URL this is the file length; -1 means unknown. Returning
						// here still runs both finally blocks, and since nothing has been copied
						// yet there is no rollback.
						size = ucon.getContentLength();

						if (size == -1) {
							setState(STATE_ERROR);
							return;
						} else {
							if (zin != null) {
								// The raw-resource stream opened earlier is closed so the URL
								// stream replaces it.
								zin.close();
								zin = null;
							}

							zin = new ZipInputStream(ucon.getInputStream());
						}
					}

					// Temporary names take the form "<millis>_<n>". fileCount increments for
					// directory entries too, so names stay unique within one run.
					String prefix = Long.toString((new Date()).getTime()) + "_";
					int fileCount = 0;
					setState(STATE_COPY);
					// create the install directory
					File folder = new File(getFilesDir() + "/tmp");
					folder.mkdir();
					// The tmp folder is tracked so a rollback removes it.
					filesCopied.add(folder);
					// install the tree makes assumption that the first
					// items will alway be directories
					LinuxIO.chmod(folder, getPermissionsExecutableMask());
					// The files directory itself is also made traversable, since every entry is
					// placed under it.
					LinuxIO.chmod(getFilesDir(), getPermissionsExecutableMask());
					String baseDir = getFilesDir().getCanonicalPath();
					ZipEntry entry = null;
					while ((entry = zin.getNextEntry()) != null) {
						// This turns size from a compressed length toward the uncompressed total.
						// For example, a content length of 1000 and an entry compressed to 400
						// from 1000 bytes gives 1000 − 400 + 1000 = 1600, which keeps the
						// percentage near a true fraction.
						size -= entry.getCompressedSize();
						size += entry.getSize();
						File zipfile = new File(getFilesDir() + File.separator + entry.getName());
						// reject entries that would land outside the files directory
						String targetPath = zipfile.getCanonicalPath();
						// The canonical-path comparison resolves ".." and symlinks. Any entry
						// landing outside the files directory aborts the whole install, which
						// leads to ERROR and a rollback.
						if (!targetPath.equals(baseDir) && !targetPath.startsWith(baseDir + File.separator)) {
							throw new IOException("Zip entry outside target directory: " + entry.getName());
						}
						setInstalledFile(zipfile.getName());
						// The entry name is broadcast before its bytes are copied.
						fireBroadcast();

						if (entry.isDirectory()) {
							zipfile.mkdirs();
							LinuxIO.chmod(zipfile, getPermissionsExecutableMask());
							filesCopied.add(zipfile);
						} else {
							File name = new File(entry.getName());
							String tmpname = prefix + Integer.toString(fileCount);
							File file = getFileStreamPath(tmpname);
							// The temporary file lives in the same files directory (mode 0 is
							// private), so renaming it to the target stays within one filesystem.
							FileOutputStream out = openFileOutput(tmpname, 0);
							try {
								byte data[] = new byte[BUFFER];
								long sizefile = 0;
								for (; entry.getSize() < 0 || sizefile < entry.getSize();) {
									// With a known size, reads are capped at the remaining bytes:
									// a 250K entry is read as 100K, 100K, then 50K. With an
									// unknown size, each read asks for a full buffer.
									int len = entry.getSize() < 0 ? data.length : (int) Math.min(entry.getSize() - sizefile, data.length);
									int count = zin.read(data, 0, len);
									// An entry of unknown size ends when read returns -1; a known
									// size ends by byte count in the loop condition.
									if (count < 0 && entry.getSize() < 0)
										break;
									out.write(data, 0, count);
									sizeSoFar += count;
									sizefile += count;
									// The percentage is taken against the adjusted size from
									// above.
									int percent = (int) (sizeSoFar * 100 / size);
									setProgress((short) percent);
								}

								// set perms for the file
								if (EXECUTABLES.contains(entry.getName())) {
									LinuxIO.chmod(file, getPermissionsExecutableMask());
								} else {
									LinuxIO.chmod(file, getPermissionsMask());
								}

								// put it in place
								if (zipfile.exists())
									zipfile.delete();
								// An existing target is deleted first so the rename replaces it.
								file.renameTo(zipfile);
								filesCopied.add(zipfile);
							} catch (IOException iex) {
								// On a write error the partial temporary file is removed before
								// rethrowing; out is still closed by the finally.
								file.delete();
								throw iex;
							} finally {
								out.close();
							}
						}
						zin.closeEntry();
						fileCount++;
					}
					//安装完成后进入CONFIGURE状态，写入installed版本号文件
					setState(STATE_CONFIGURE);
					// done copying
					filesCopied.clear();

					// write the version number of the install
					FileOutputStream out = openFileOutput(installFile().getName(), 0);
					// The versionCode is stored as decimal text, which isInstalled() later parses
					// and compares.
					out.write(Integer.toString(getPackageVersionNumber()).getBytes());
					out.close();
					LinuxIO.chmod(installFile(), getPermissionsMask());

					// A successfully installed local package is removed, but only if it can be
					// written.
					if (ZIP_LOCAL.exists() && ZIP_LOCAL.canWrite()) {
						ZIP_LOCAL.delete();
					}
					
					//是否支持电信业务
					if (!Swift.isTelephonySupported()) {
						Log.v(LOGTAG, "Non-telephony device detected, disabling calls, ringtones");
						// A true value for a portlet key is what marks that feature as disabled
						// here.
						Swift.getSharedPrefs().edit().putBoolean("ringtonesPortlet", true).commit();
						Swift.getSharedPrefs().edit().putBoolean("callsPortlet", true).commit();
					}

					//是否支持短信业务
					if (!Swift.isMessagingSupported()) {
						Log.v(LOGTAG, "Non-messaging device detected, disabling messages");
						Swift.getSharedPrefs().edit().putBoolean("messagesPortlet", true).commit();
					}

					setState(STATE_COMPLETE);
				} catch (Throwable e) {
					e.printStackTrace();
					// Any Throwable, including the out-of-directory IOException, ends as ERROR.
					setState(STATE_ERROR);
				} finally {
					// The field is cleared directly so the rollback broadcasts carry no file name.
					this.installedFile = null;
					// The list is non-empty only on failure, because it is cleared once copying
					// completes. Reversing it deletes files before their directories, and progress
					// falls by each deleted file's length.
					if (!filesCopied.isEmpty()) {
						setState(STATE_ROLLBACK);
						Collections.reverse(filesCopied);
						for (File tmp : filesCopied) {
							if (tmp.exists()) {
								sizeSoFar -= tmp.length();
								tmp.delete();
								setProgress((short) (sizeSoFar * 100 / size));
								fireBroadcast();
							}
						}
					}

				}
			}
		} finally {
			Log.d(LOGTAG, "Release wake lock");
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			wl.release();
		}
	}
}
