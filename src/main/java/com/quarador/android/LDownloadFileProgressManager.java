/*
 * Queues file downloads through one shared manager. Its list holds one ProgressTask per download,
 * each an AsyncTask that fetches a URL into a file path through the framework's service client and
 * reports to an LDownloadFileProgressBaseView. Views are matched to tasks by view name, or by URL
 * plus file path when reattaching, so a view can be rebound to the task already serving its file.
 * startTask runs a download only while no task is in state 1 and otherwise marks it waiting (4).
 * Each finished task calls startNextTask, which launches the first waiting one. Progress per URL
 * and path is kept in a database table, so a task bound to a view can show it before running.
 */
package com.quarador.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.quarador.LEAP.Base.Service.LEAPServiceClient;
import com.quarador.LEAP.Base.Util.ProcessHandler;
import com.quarador.android.database.LDBHelper;
import com.quarador.android.database.table.LDownloadFileProgressViewTable;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class LDownloadFileProgressManager 
{
	public LDownloadFileProgressManager()
	{
		_taskList = new ArrayList<ProgressTask>();
	}
	
	private static LDownloadFileProgressManager _instance = null;
	private List<ProgressTask> _taskList = null;
	
	//移除已完成的任务
	private void removeFinish() 
	{
		try
		{
			if(_taskList!=null)
			{
				ProgressTask task = null;
				// Walks backwards so removing index i does not shift entries still to be visited.
				// FINISHED tasks are dropped because an AsyncTask cannot be executed a second
				// time, which leaves room for a fresh task on the same view.
				for(int i=_taskList.size() - 1;i>=0;i--)
				{
					 task = _taskList.get(i);
					 if(task == null)
					 {
						 continue;
					 }
					 if(AsyncTask.Status.FINISHED == _taskList.get(i).getStatus())
					 {
						 _taskList.remove(i);
					 }
				}
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Stops every task with state 0, then sets both the list and the singleton to null. Later
	 * calls on this object find _taskList null and return without effect, while getInstance
	 * creates a new manager.
	 */
	public void OnDestroy()
	{
		try
		{
			if(_taskList!=null)
			{
				ProgressTask task = null;
				for(int i=0;i<_taskList.size();i++)
				{
					task = _taskList.get(i);
					if(task==null)
					{
						continue;
					}
					task.OnDestroy();
				}
				_taskList.clear();
				_taskList = null;
			}
			_instance = null;
		}
		catch(Exception ex)
		{
			
		}
	}

	/**
	 * Creates the shared manager lazily; after OnDestroy it hands out a fresh one with an empty
	 * list.
	 */
	public static LDownloadFileProgressManager getInstance()
	{
		if(_instance==null)
		{
			_instance = new LDownloadFileProgressManager();
		}
		return _instance;
	}
	
	//取消
	public void cancel(boolean mayInterruptIfRunning)
	{
		try
		{
			if(_taskList!=null)
			{
				ProgressTask task = null;
				for(int i=0;i<_taskList.size();i++)
				{
					task = _taskList.get(i);
					if(task==null)
					{
						continue;
					}
					// For a task that has been executed, AsyncTask cancellation ends in
					// onCancelled, which runs the normal completion path, including startNextTask.
					task.cancel(mayInterruptIfRunning);
				}
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public void stopAll()
	{
		try
		{
			if(_taskList!=null)
			{
				ProgressTask task = null;
				for(int i=0;i<_taskList.size();i++)
				{
					task = _taskList.get(i);
					if(task==null)
					{
						continue;
					}
					// stop(0) sets the flag the download polls through getCancle and shows state
					// 0; when a running download returns, onPostExecute records state 5.
					task.stop(0);
				}
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Returns the state of the first task whose view has the same name as the given view, or 0
	 * when nothing matches, the view is null or the manager is destroyed.
	 */
	public int getStatus(LDownloadFileProgressBaseView view)
	{
		int result = 0;
		try
		{
			if(view==null)
			{
				return result;
			}
			if(_taskList==null)
			{
				return result;
			}
			ProgressTask task = null;
			for(int i=0;i<_taskList.size();i++)
			{
				task = _taskList.get(i);
				if(task==null)
				{
					continue;
				}
				if(task.getView()==null)
				{
					continue;
				}
				if(task.getView().getName().equals(view.getName()))
				{
					result = task.getState();
					break;
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		return result;
	}
	
	public void delTask(ProgressTask task)
	{
		if(_taskList!=null)
			_taskList.remove(task);
	}
	
	/**
	 * After dropping finished tasks, binds the view to the newest task (searched from the end)
	 * whose URL and file path equal the view's, so the view shows the download of its own file.
	 */
	public void tached(LDownloadFileProgressBaseView view)
	{
		try
		{
			removeFinish();
			if(view==null)
			{
				return;
			}
			if(_taskList==null)
			{
				return;
			}
			ProgressTask task = null;
			for(int i=_taskList.size() - 1;i>=0;i--)
			{
				task = _taskList.get(i);
				if(task==null)
				{
					continue;
				}
				if(task.getUrl().equals(view.getUrl()) && task.getFilePath().equals(view.getFilePath()))
				{
					task.setView(view);
					break;
				}
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Unbinds this view name from every task whose URL or file path no longer equals the view's,
	 * so those tasks stop pushing updates into a view now showing another file.
	 */
	public void detached(LDownloadFileProgressBaseView view)
	{
		try
		{
			removeFinish();
			if(view==null)
			{
				return;
			}
			if(_taskList==null)
			{
				return;
			}
			ProgressTask task = null;
			for(int i=_taskList.size() - 1;i>=0;i--)
			{
				task = _taskList.get(i);
				if(task==null)
				{
					continue;
				}
				if(task.getView()==null)
				{
					continue;
				}
				if(view.getName().equals(task.getView().getName()))
				{
					if(!task.getUrl().equals(view.getUrl()) || !task.getFilePath().equals(view.getFilePath()))
					{
						task.setView(null);
					}
				}
			}
		}
		catch(Exception ex)
		{
			
		}
	}

	/**
	 * Order matters. detached first frees tasks the name no longer fits, then a task still holding
	 * the same name is rebound, then tached looks for a task by URL and path. Only when no task
	 * holds the view is a new task added.
	 */
	public void addTask(LDownloadFileProgressBaseView view)
	{
		try
		{
			if(view==null)
			{
				return;
			}
			if(_taskList==null)
			{
				return;
			}
			detached(view);
			ProgressTask task = null;
			for(int i=_taskList.size() - 1;i>=0;i--)
			{
				task = _taskList.get(i);
				if(task==null)
				{
					continue;
				}
				if(task.getView()==null)
				{
					continue;
				}
				if(view.getName().equals(task.getView().getName()))
				{
					// setView on a task that is not running resets its state to 0 (or 2 at 100%),
					// so a waiting state 4 is read beforehand and restored, keeping its place for
					// startNextTask.
					int state = task.getState();
					task.setView(view);
					if(4 == state)
					{
						task.setState(4);
						view.setStatus(4);
					}
					return;
				}
			}
			tached(view);
			// Compares by identity: if tached bound this view to an existing task, no duplicate
			// task is created.
			for(int i=0;i<_taskList.size();i++)
			{
				if(_taskList.get(i)!=null && _taskList.get(i).getView()==view)
				{
					return;
				}
			}
			task = new ProgressTask();
			if(task!=null)
			{
				task.setView(view);
				_taskList.add(task);
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Called from onPostExecute of each finishing task; only the first waiting task in list order
	 * is started. The state goes to 5 first because start() ignores state 4.
	 */
	public void startNextTask()
	{
		try
		{
			if(_taskList!=null)
			{
				ProgressTask task = null;
				for(int i=0;i<_taskList.size();i++)
				{
					task = _taskList.get(i);
					if(task==null)
					{
						continue;
					}
					if(4 == task.getState())
					{
						task.setState(5);
						task.start();
						break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Returns true only when start() was called for the view's task.
	 */
	public boolean startTask(LDownloadFileProgressBaseView view)
	{
		boolean result = false;
		try
		{
			if(view==null)
			{
				return result;
			}
			if(_taskList==null)
			{
				return result;
			}
			removeFinish();
			ProgressTask task = null;
			boolean b = true;
			// One backward pass checks whether any task is running (state 1) and finds the view's
			// task by name. There is no break, so every match is rebound and the match nearest the
			// front of the list wins.
			for(int i=_taskList.size() - 1;i>=0;i--)
			{
				if(_taskList.get(i)==null)
				{
					continue;
				}
				if(1 == _taskList.get(i).getState())
				{
					b = false;
				}
				if(_taskList.get(i).getView()==null)
				{
					continue;
				}
				if(_taskList.get(i).getView().getName().equals(view.getName()))
				{
					task = _taskList.get(i);
					task.setView(view);
				}
			}
			// No task has this name yet: a new one is added, and setView loads its stored progress
			// and state.
			if(task==null)
			{
				task = new ProgressTask();
				if(task!=null)
				{
					task.setView(view);
					_taskList.add(task);
				}
			}
			
			if(task!=null)
			{
				// With nothing running, states 0, 3, 5 and 6 start and 2 only refreshes the view;
				// otherwise the task is parked in 4. Example: A is in 1, so startTask(B) sets B to
				// 4; when A finishes, startNextTask sets B to 5 and calls start.
				if(b)
				{
					if(task.getState()==0 || 3 == task.getState() || 5 == task.getState() || 6 == task.getState())
					{
						task.start();
						result = true;
					}
					else if(2 == task.getState())
					{
						view.setStatus(2);
					}
				}
				else if(1 != task.getState())
				{
					task.setState(4);
					if(task.getView()!=null)
					{
						task.getView().setStatus(4);
					}
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		return result;
	}
	
	/**
	 * status is what the view sees at once. For a running task, onPostExecute later keeps 6
	 * (progress reset to 0) or replaces any other value with 5.
	 */
	public void stopTask(LDownloadFileProgressBaseView view,int status)
	{
		try
		{
			if(view==null)
			{
				return;
			}
			if(_taskList==null)
			{
				return;
			}
			ProgressTask task = null;
			for(int i=0;i<_taskList.size();i++)
			{
				task = _taskList.get(i);
				if(task==null)
				{
					continue;
				}
				if(task.getView()==null)
				{
					continue;
				}
				if(task.getView().getName().equals(view.getName()))
				{
					task.stop(status);
					break;
				}
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * State is held in _status: 1 is set when the download starts. On finish it becomes 2 on
	 * success, 5 after stop or cancel (6, a deletion, stays with progress 0), or 3 on other
	 * failure. A replaced view receives 7.
	 */
	public class ProgressTask extends AsyncTask<String, Long, Boolean>
	{
		private Context _context = null;
		private LDownloadFileProgressBaseView _view = null;
		/**
		 * Set by stop(); the download's getCancle callback reads it, and onPostExecute uses it to
		 * tell a stop from a failure.
		 */
		private boolean _iscancle = false;
		/**
		 * False until the first progress update of a run; onPostExecute clears it.
		 */
		private boolean _isStart = false;
		private int _mProgress = 0;
		private int _status = 0;
		private String _url = null;
		private String _filepath = null;
		private String _totalSize = null;
		/**
		 * Second value of each progress update; the speed timer reads it from its own thread.
		 */
		private long _currentSize = 0;
		
		private long _lastSize = 0;
		private long _lastTimeStamp = 0;
		private TimerTask _speedTask = null;
		/**
		 * Built with the no-argument Handler constructor, so it runs on the looper of the thread
		 * that created the task and carries speed text from the timer thread to the view.
		 */
		private Handler _speedHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg!=null)
				{
					if(msg.what == 0)
					{
						if(_view!=null)
						{
							_view.setSpeed(msg.obj.toString());
						}
					}
				}
			}
		};
		
		/**
		 * Samples every 2000 ms on a daemon Timer thread; the first run only records a baseline,
		 * with -1 meaning none yet.
		 */
		private void startSpeedTask()
		{
			try
			{
				_lastSize = -1;
				_speedTask = new TimerTask()
				{
					@Override
					public void run()
					{
						try
						{
							if(-1 == _lastSize)
							{
								_lastSize = _currentSize;
								_lastTimeStamp = System.currentTimeMillis();
							}
							else
							{
								// Skips samples while nothing has been reported or the count went
								// backwards, so only non-negative rates are shown.
								if(0 < _currentSize && _currentSize>=_lastSize)
								{
									long time = System.currentTimeMillis();
									// Bytes gained times 1000 over elapsed ms gives bytes per
									// second: 2,048,000 bytes in 2000 ms gives 1,024,000, shown as
									// "1000 KB/s".
									long size = ((_currentSize - _lastSize) * 1000) / (time - _lastTimeStamp);
									String str = convertFileSize(size) + "/s   ";
									_lastSize = _currentSize;
									_lastTimeStamp = time;
									if(_speedHandler!=null)
									{
										Message msg = _speedHandler.obtainMessage();
										if(msg!=null)
										{
											msg.what = 0;
											msg.obj = str;
											_speedHandler.sendMessage(msg);
										}
									}
								}
							}
						}
						catch(Exception ex)
						{
							
						}
					}
				};
				if(_speedTask!=null)
				{
					Timer timer = new Timer(true);
					timer.schedule(_speedTask, 0, 2000);
				}
			}
			catch(Exception ex)
			{
				
			}
		}
		
		public void OnDestroy()
		{
			stop(0);
		}
		
		public LDownloadFileProgressBaseView getView()
		{
			return _view;
		}
		
		public int getState()
		{
			return _status;
		}
		
		public void setState(int status)
		{
			_status = status;
		}
		
		public String getUrl()
		{
			return _url;
		}
		
		public String getFilePath()
		{
			return _filepath;
		}
		
		/**
		 * Does not cancel the AsyncTask itself; the flag reaches the download through getCancle.
		 */
		public void stop(int status)
		{
			_iscancle = true;
			_status = status;
			if(_view!=null)
			{
				_view.setStatus(_status);
			}
		}
		
		/**
		 * saveSatus runs first, so the stored row holds the current progress. An AsyncTask
		 * executes only once, so a task no longer PENDING only shows its state; downloading again
		 * needs a fresh task.
		 */
		public void start()
		{
			_iscancle = false;
			
			if(_status==0 || 3 == _status || 5 == _status || 6 == _status)
			{
				saveSatus();
				if(_url == null || "".equals(_url))
					return;
				if(_filepath == null || "".equals(_filepath))
					return;
				if(getStatus() == Status.PENDING)
				{
					// Running from here on, so that a task started before the first progress
					// update queues behind this one.
					_status = 1;
				}
				if(_view!=null)
				{
					_view.setStatus(_status);
				}
				if(getStatus() == Status.PENDING)
				{
					startSpeedTask();
					this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _url,_filepath);
				}
			}
			else if(2 == _status)
			{
				if(_view!=null)
				{
					_view.setStatus(_status);
				}
			}
		}

		/**
		 * The replaced view gets 7. While running, the new view shows 1 and the task keeps its URL
		 * and path. Otherwise the task takes context, URL and path from the view, reloads stored
		 * progress and becomes 0, or 2 when that progress is 100.
		 */
		public void setView(LDownloadFileProgressBaseView view)
		{
			try
			{
				if(_view != view)
				{
					if(_view!=null)
					{
						_view.setStatus(7);
					}
				}
				_view = view;
				if(getStatus() == Status.RUNNING)
				{
					if(_view!=null)
					{
						_view.setStatus(1);
					}
				}
				else
				{
					if(_view!=null)
					{
						_status = 0;
						_context = _view.getContext();
						_url = _view.getUrl();
						_filepath = _view.getFilePath();
						_mProgress = getProgress();
						if(100 == _mProgress)
						{
							_status = 2;
						}
						_view.updateProgress(_mProgress, 0, "");
						_view.setStatus(_status);
					}
				}
			}
			catch(Exception ex)
			{
				
			}
		}
		
		/**
		 * Uses 1024 steps, and MB and KB values above 100 drop the decimal: 1536 gives "1.5 KB"
		 * and 157,286,400 gives "150 MB".
		 */
		private String convertFileSize(long size) 
		{
		    long kb = 1024;
		    long mb = kb * 1024;
		    long gb = mb * 1024;
		    if (size >= gb) {
		        return String.format("%.1f GB", (float) size / gb);
		    } else if (size >= mb) {
		        float f = (float) size / mb;
		        return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		    } else if (size >= kb) {
		        float f = (float) size / kb;
		        return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		    } else
		        return String.format("%d B", size);
		}
		
		/**
		 * Returns 0 without context, path or URL, or when the file does not exist, so a removed
		 * file reads as no progress. Otherwise returns the first stored row for this path and URL,
		 * clamped to 0..100 (120 becomes 100).
		 */
		private int getProgress()
		{
			int nResult = 0;
			try
			{
				if(_context == null)
				{
					return nResult;
				}
				if(_filepath == null || "".equals(_filepath))
				{
					if(nResult<=0)
					{
						nResult = 0;
					}
					else if(100<nResult)
					{
						nResult = 100;
					}
					return nResult;
				}
				if(_url == null || "".equals(_url))
				{
					if(nResult<=0)
					{
						nResult = 0;
					}
					else if(100<nResult)
					{
						nResult = 100;
					}
					return nResult;
				}
				File file = new File(_filepath);
				if(file == null)
				{
					if(nResult<=0)
					{
						nResult = 0;
					}
					else if(100<nResult)
					{
						nResult = 100;
					}
					return nResult;
				}
				try
				{
					if(file.exists())
					{
						QueryBuilder<LDownloadFileProgressViewTable, ?> builder = LDBHelper.getQueryBuilder(_context, LDownloadFileProgressViewTable.class);
						if(builder!=null)
						{
							builder.where().eq("filepath", _filepath).and().eq("url", _url);
							List<LDownloadFileProgressViewTable> list = LDBHelper.query(_context, LDownloadFileProgressViewTable.class, builder.prepare());
							if( list!= null &&  list.size()>0)
							{
								nResult = list.get(0).getProgress();
							}
						}
					}
				}
				catch(Exception e)
				{
					nResult = 0;
				}
				if(nResult<=0)
				{
					nResult = 0;
				}
				else if(100<nResult)
				{
					nResult = 100;
				}
			}
			catch(Exception ex)
			{
				
			}
			return nResult;
		}
		
		/**
		 * Replaces rather than updates: rows for this path and URL are deleted and one new row
		 * with a random 32-character id is written. lastmodify holds the file's modification time
		 * only at 100% progress and is 0 otherwise. Nothing is saved until setView has supplied a
		 * context.
		 */
		private void saveSatus()
		{
			try
			{
				if(_context == null)
				{
					return;	
				}
				long lastModifyTime = 0;
				if(100 == _mProgress)
				{
					File file = new File(_filepath);
					if(file!=null)
					{
						try
						{
							if(file.exists())
							{
								lastModifyTime = file.lastModified();
							}
						}
						catch(Exception ex)
						{
							return;
						}
					}
				}
				QueryBuilder<LDownloadFileProgressViewTable, ?> builder = LDBHelper.getQueryBuilder(_context, LDownloadFileProgressViewTable.class);
				if(builder!=null)
				{
					builder.where().eq("filepath", _filepath).and().eq("url", _url);
					LDBHelper.delete(_context, LDownloadFileProgressViewTable.class, LDBHelper.query(_context, LDownloadFileProgressViewTable.class, builder.prepare()));
				}
				
				LDownloadFileProgressViewTable data = new LDownloadFileProgressViewTable();
				if(data == null)
				{
					return;
				}
				data.setId(UUID.randomUUID().toString().replaceAll("-", ""));
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if(fmt!=null)
				{
					data.setDatetime(fmt.format(new Date()));
				}
				data.setFilepath(_filepath);
				data.setUrl(_url);
				data.setProgress(_mProgress);
				data.setLastmodify(lastModifyTime);
				LDBHelper.createOrUpdate(_context, LDownloadFileProgressViewTable.class, data);
			}
			catch(Exception ex)
			{
				
			}
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			try
			{
				// Expects exactly the URL and file path passed by start(). Returns the client's
				// download result, or false when either value is empty, no client is available or
				// an exception is thrown.
				if(2 != params.length)
				{
					return false;	
				}
				
				if(params[0] == null || "".equals(params[0]))
				{
					return false;
				}
				if(params[1] == null || "".equals(params[1]))
				{
					return false;
				}
				
				File file = new File(params[1]);
				
				FrameworkManager mgr = FrameworkManager.getInstance();
				LEAPServiceClient client = null;
				if(mgr!=null)
				{
					client = mgr.getClient();
				}
				if(client!=null)
				{
					return client.download(params[0],file,new ProcessHandler()
					{
						@Override
						public void onStart(long total)
						{
							_totalSize = convertFileSize(total);
						}
						@Override
						public void onProcess(long total_progress,long total)
						{
							// onProgressUpdate stores the first value in _mProgress and the second
							// in _currentSize.
							publishProgress(total_progress,total);
						}
						@Override
						public void onError(String tag,Exception ex)
						{
							
						}
						@Override
						public void onComplete()
						{
							
						}

						@Override
						public boolean getCancle()
						{
							// Polled by the client; it turns true after stop() or AsyncTask
							// cancellation.
							return _iscancle || isCancelled();
						}
					});
				}
			}
			catch(Exception ex)
			{
				
			}
			return false;
		}

		/**
		 * Runs on the UI thread once the download returns. True gives 2 with progress 100. False
		 * after a stop gives 5, or stays 6 with progress reset to 0. False without a stop gives 3.
		 * The outcome is then saved and the next waiting task started.
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			_isStart = false;
			if(_speedTask!=null)
			{
				_speedTask.cancel();
			}
			if(result)
			{
				_mProgress = 100;
				_status = 2;
			}
			else
			{
				if (_iscancle)
				{
					// A task stopped as deleted (6) starts again from 0; other stops pause it.
					if (6 == _status)
					{
						_mProgress = 0;
						if(_view!=null)
						{
							_view.updateProgress(0, 0, "");
						}
					}
					else
					{
						_status = 5;
					}
				}
				else 
				{
					_status = 3;
				}
			}
			saveSatus();
			if(_view!=null)
			{
				_view.setSpeed("");
				_view.setStatus(_status);
			}
			LDownloadFileProgressManager.getInstance().startNextTask();
		}

		/** A cancelled task ends as a stopped one, which a new task restarts. */
		@Override
		protected void onCancelled(Boolean result)
		{
			_iscancle = true;
			onPostExecute(false);
		}

		@Override
		protected void onProgressUpdate(Long... progress)
		{
			// The first update shows state 1 again (start() set it), which blocks startTask from
			// starting others.
			if(!_isStart)
			{
				_isStart = true;
				_status = 1;
				if(_view!=null)
				{
					_view.setStatus(_status);
				}
			}
			if (progress!=null && 1<progress.length)
			{
				_mProgress = progress[0].intValue();
				_currentSize = progress[1];
				if(_view!=null)
				{
					_view.updateProgress(_mProgress,_currentSize,_totalSize);
				}
			}
		}
	}
}
