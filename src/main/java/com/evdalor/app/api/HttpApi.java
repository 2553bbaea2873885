/*
 * Runs HTTP calls to a configured API server or to absolute URLs on a shared background thread
 * pool, and reports each result to the caller through an Android Handler message. postMultiForm
 * and post build their URL from the static protocol, address and port fields, so those must be set
 * before the first call. They parse the response JSON into the caller's response class with a
 * shared Gson that maps empty strings to zero for numeric fields. On any failure they send a
 * NoBodyResponse whose head carries code -1 instead. The file download and picture upload helpers
 * instead report success or failure through message.what resource ids.
 */
package com.evdalor.app.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.evdalor.app.R;
import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.BaseResponseHead;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.util.ImageUtil;
import com.evdalor.app.util.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpApi {
	/**
	 * Read on every post or postMultiForm call; an unset address becomes the text "null" in the
	 * URL and an unset port becomes 0.
	 */
	public static String API_SERVER_IP;
	public static int API_SERVER_PORT;
	public static String HTTP_PROTOCOL;
	
	/**
	 * A cached pool starts new threads as needed, so concurrent calls run in parallel and their
	 * Handler messages can arrive in any order.
	 */
	private static ExecutorService threadPool = Executors.newCachedThreadPool();

	/**
	 * Shared by post and postMultiForm: null fields are written out, dates use the given pattern,
	 * and both boxed and primitive numeric types go through the zero-default adapters below.
	 */
	private static Gson gson = new GsonBuilder()
			.serializeNulls()
			.setDateFormat("yyyy-MM-dd HH:mm:ss")
			.registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
			.registerTypeAdapter(int.class, new IntegerDefault0Adapter())
			.registerTypeAdapter(Long.class, new LongDefault0Adapter())
			.registerTypeAdapter(long.class, new LongDefault0Adapter())
			.registerTypeAdapter(Float.class, new FloatDefault0Adapter())
			.registerTypeAdapter(float.class, new FloatDefault0Adapter())
			.registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
			.registerTypeAdapter(double.class, new DoubleDefault0Adapter()).create();

	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private HttpApi() {
	    
	}
	
	/**
	 * 多部分HTTPpost请求
	 */
    public static <T extends BaseResponse> void postMultiForm(final String strUrl, final Map<String,Object> objRequest, final Class<T> clz,
            final Handler handler) {
        // All network work runs off the caller's thread; the caller receives exactly one message
        // on the Handler, either the parsed response or an error response.
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                Message message = new Message();
                
                
                HttpURLConnection httpURLConnection = null;
                try {
                    StringBuilder urlStringBuilder = new StringBuilder();
                    urlStringBuilder.append(HttpApi.HTTP_PROTOCOL + "://");
                    urlStringBuilder.append(HttpApi.API_SERVER_IP);
                    urlStringBuilder.append(":");
                    urlStringBuilder.append(HttpApi.API_SERVER_PORT);
                    if (strUrl.startsWith("/")) {
                        urlStringBuilder.append(strUrl);
                    } else {
                        urlStringBuilder.append("/");
                        urlStringBuilder.append(strUrl);
                    }
                    
                    URL url = new URL(urlStringBuilder.toString());
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                    httpURLConnection.setRequestProperty("Charset", "UTF-8");
                    // Each part delimiter in the body is this boundary with two more dashes in
                    // front, and the closing delimiter also adds two dashes at the end, as
                    // multipart/form-data requires.
                    httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+"----WebKitFormBoundarypsYjHE1Xz7kBgJj4");
                    
                    DataOutputStream ds = new DataOutputStream(httpURLConnection.getOutputStream());  
                    // Every map entry becomes one form part, in keySet iteration order.
                    for(String key:objRequest.keySet()){  
                        ds.writeBytes("------WebKitFormBoundarypsYjHE1Xz7kBgJj4"+"\r\n");
                        Object value = objRequest.get(key);  
                        // The file name is built from the map's "sn" and "cameraNo" entries, so
                        // those keys shape the uploaded name; an absent key is written as "null".
                        if(value instanceof byte[]){  
                            // byte arrays are sent as a JPEG cover file
                            ds.writeBytes("Content-Disposition: form-data; "  
                                    + "name=\"" + key  
                                    + "\"; filename=\"" + "cover_" + objRequest.get("sn") + "_" + objRequest.get("cameraNo") + ".jpg" + "\"\r\n");  
                            ds.writeBytes("Content-Type: image/jpeg\r\n");   
                            ds.writeBytes("\r\n");  
                            ds.write((byte[]) value);  
                            ds.writeBytes("\r\n");  
                        }else if(value instanceof Object){  
                            ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + key  
                                    + "\"\r\n");  
                            ds.writeBytes("\r\n");  
                            ds.write(value.toString().getBytes());  
                            ds.writeBytes("\r\n");  
                        }  
                    }  
                    // The closing delimiter must follow the last part, or the server cannot tell
                    // where the body ends.
                    ds.writeBytes("------WebKitFormBoundarypsYjHE1Xz7kBgJj4"  
                            + "--" + "\r\n");  
                    ds.flush();  

                    InputStream is = httpURLConnection.getInputStream();
                    String responseContent = new String(StreamTool.readInputStream(is), "utf-8");
                    Logger.d("uil="+strUrl+","+"response="+responseContent);
                    // message.what is left at 0, so the Handler tells success from failure by the
                    // head code of the object in obj.
                    message.obj = gson.fromJson(responseContent, clz);
                    handler.sendMessage(message);
                } catch (Exception e) {
                	// Any failure, including a network error or unparseable JSON, is reported with
                	// the same fixed message and code -1, so the Handler always gets a
                	// BaseResponse subtype.
                	Logger.e("\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bbf\u95ee\u63a5\u53e3\u5931\u8d25",e);
                	NoBodyResponse nbs = new NoBodyResponse();
                	BaseResponseHead brh = new BaseResponseHead();
                	brh.setMsg("\u670d\u52a1\u5668\u5f02\u5e38");
                	brh.setCode(-1);
                	nbs.setHead(brh);
                    message.obj = nbs;
                    handler.sendMessage(message);
                }finally{
                	if(httpURLConnection!=null){
                		httpURLConnection.disconnect();
                	}
                }
            }
        });
    }

	/**
	 * Sends the map as an unencoded key=value body joined with "&", with the same URL building,
	 * parsing and error reporting as postMultiForm.
	 */
	public static <T extends BaseResponse> void post(final String strUrl, final Map<String,String> objRequest, final Class<T> clz,
			final Handler handler) {
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				HttpURLConnection httpURLConnection = null;
				try {
					StringBuilder urlStringBuilder = new StringBuilder();
					urlStringBuilder.append(HttpApi.HTTP_PROTOCOL + "://");
					urlStringBuilder.append(HttpApi.API_SERVER_IP);
					urlStringBuilder.append(":");
					urlStringBuilder.append(HttpApi.API_SERVER_PORT);
					if (strUrl.startsWith("/")) {
						urlStringBuilder.append(strUrl);
					} else {
						urlStringBuilder.append("/");
						urlStringBuilder.append(strUrl);
					}
					URL url = new URL(urlStringBuilder.toString());
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setDoOutput(true);
					// Connecting gives up after 3 seconds and reading after 10 seconds; either
					// timeout surfaces as an IOException.
					httpURLConnection.setConnectTimeout(3000);
					httpURLConnection.setReadTimeout(10000);
					httpURLConnection.setRequestProperty("x-requested-with", "XMLHttpRequest");
					Set<String> keySet = objRequest.keySet();
					StringBuilder sb = new StringBuilder();
					// Example: entries a=1 and b=2 give "a=1&b=2&", and the trailing "&" is cut
					// below to give "a=1&b=2"; an empty map yields an empty body.
					for(String key : keySet) {
						sb.append(key).append("=").append(objRequest.get(key)).append("&");
					}
					String params = sb.toString();
					if(params.length() > 0) {
						params = params.substring(0, params.length() - 1);
					}
					Logger.d("uil="+strUrl+"?request="+params);
					httpURLConnection.getOutputStream().write(params.getBytes());
					InputStream is = httpURLConnection.getInputStream();
					String responseContent = new String(StreamTool.readInputStream(is), "utf-8");
					Logger.d("uil="+strUrl+","+"response="+responseContent);
					message.obj = gson.fromJson(responseContent, clz);
					handler.sendMessage(message);
				}catch (IOException e) {
					Logger.e("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bbf\u95ee\u63a5\u53e3\u5931\u8d25",e);
					NoBodyResponse nbs = new NoBodyResponse();
                	BaseResponseHead brh = new BaseResponseHead();
                	brh.setMsg("\u7f51\u7edc\u5f02\u5e38");
                	brh.setCode(-1);
                	nbs.setHead(brh);
                    message.obj = nbs;
                    handler.sendMessage(message);
				} catch (Exception e) {
					Logger.e("\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bbf\u95ee\u63a5\u53e3\u5931\u8d25",e);
					NoBodyResponse nbs = new NoBodyResponse();
                	BaseResponseHead brh = new BaseResponseHead();
                	brh.setMsg("\u670d\u52a1\u5668\u5f02\u5e38");
                	brh.setCode(-1);
                	nbs.setHead(brh);
                    message.obj = nbs;
                    handler.sendMessage(message);
				} finally {
					if(httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				}
			}
		});
	}
	
	/**
	 * POST form parameters to the given Ys7 API URL; the response is only logged.
	 */
	public static void postToYs7Api(final String strUrl, final Map<String,Object> objRequest){
		// Takes a full URL instead of a path, sends nothing back to the caller and only logs the
		// response or the failure.
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection httpURLConnection = null;
				try {
					URL url = new URL(strUrl);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setConnectTimeout(3000);
					httpURLConnection.setReadTimeout(10000);
					Set<String> keySet = objRequest.keySet();
					StringBuilder sb = new StringBuilder();
					for(String key : keySet) {
						sb.append(key).append("=").append(objRequest.get(key)).append("&");
					}
					String params = sb.toString();
					if(params.length() > 0) {
						params = params.substring(0, params.length() - 1);
					}
					Logger.d("uil="+strUrl+"?request="+params);
					httpURLConnection.getOutputStream().write(params.getBytes());
					InputStream is = httpURLConnection.getInputStream();
					String responseContent = new String(StreamTool.readInputStream(is), "utf-8");
					Logger.d("uil="+strUrl+","+"response="+responseContent);
				}catch (IOException e) {
					Logger.e("\u8bbf\u95ee\u63a5\u53e3\u5931\u8d25",e);
				} catch (Exception e) {
					Logger.e("\u8bbf\u95ee\u63a5\u53e3\u5931\u8d25",e);
				} finally {
					if(httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				}
			}
		});
	}

	// 下载二进制文件
	public static void downBinaryData(final Handler handler, final String fileUrl,final File storeFile) {
		// Streams the file at fileUrl into storeFile and sends one message whose what is the
		// success or the failure id.
		threadPool.execute(new Runnable() {
			public void run() {
				Message message = new Message();
				// With a null target file the task returns before doing anything, and no message
				// is sent.
				if(storeFile==null)
					return;
				
				HttpURLConnection connection = null;
				FileOutputStream fileSaveOutputStream = null;
				try {
					if(!storeFile.exists())
						storeFile.createNewFile();
					// Counts the bytes written, so the size check below can tell a real file from
					// a short error body.
					int totalLength = 0;
					fileSaveOutputStream = new FileOutputStream(storeFile);
					URL url = new URL(fileUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setDoOutput(true);
					connection.setConnectTimeout(3000);
					connection.setReadTimeout(100000);
					InputStream httpInputStream = connection.getInputStream();
					byte[] buffer = new byte[1024];
					// read returns -1 at end of stream; only the dataLength bytes actually read
					// are written, because the buffer tail may hold data from an earlier read.
					while (true) {
						int dataLength = httpInputStream.read(buffer);
						if (dataLength == -1)
							break;
						totalLength += dataLength;
						fileSaveOutputStream.write(Arrays.copyOfRange(buffer, 0, dataLength));
					}
					// Anything under 10 * 1024 = 10240 bytes counts as failed; for example a
					// 5000-byte body is reported as failed and the file is deleted below.
					if (totalLength < 10 * 1024) {
						message.what = R.id.download_file_failed;
					} else {
						message.what = R.id.download_file_success;
					}
				} catch (Exception e) {
					message.what = R.id.download_file_failed;
					Logger.e(e.getMessage(), e);
				} finally {
					if(fileSaveOutputStream != null) {
						try {
							fileSaveOutputStream.close();
						} catch (IOException e) {
							Logger.e(e.getMessage(), e);
						}
					}
					// The message is sent before a failed file is deleted and before the
					// connection is closed.
					handler.sendMessage(message);
					if (message.what == R.id.download_file_failed) {
						storeFile.delete();
					}
					if(connection != null) {
						connection.disconnect();
					}
				}
			}
		});
	}
	
	/**
	 * 访问指定URL的GET请求
	 */
	public static void getWebUrlResponse(final String url, final Handler handler, final Class responseCls) {
	    // Decodes into responseCls, which the Handler is expected to cast; on failure it sends a
	    // NoBodyResponse with code -1 instead.
	    threadPool.execute(new Runnable() {
	        
            @Override
            public void run() {
                Message message = new Message();
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(10000);
                    //加上一个请求头，标明是ajax请求
                    connection.setRequestProperty("x-requested-with", "XMLHttpRequest");
                    InputStream is = connection.getInputStream();
                    String responseContent = new String(StreamTool.readInputStream(is), "utf-8");
                    // A new default Gson is used here, so the empty-string-to-zero adapters and
                    // the date pattern do not apply to this response.
                    message.obj = new Gson().fromJson(responseContent, responseCls);
                } catch (IOException e) {
                    Logger.e(e.getMessage(),e);
                    NoBodyResponse nbs = new NoBodyResponse();
                    BaseResponseHead brh = new BaseResponseHead();
                    brh.setMsg("\u7f51\u7edc\u5f02\u5e38");
                    brh.setCode(-1);
                    nbs.setHead(brh);
                    message.obj = nbs;
                } catch (Exception e) {
                    NoBodyResponse nbs = new NoBodyResponse();
                    BaseResponseHead brh = new BaseResponseHead();
                    brh.setMsg("\u670d\u52a1\u5668\u5f02\u5e38");
                    brh.setCode(-1);
                    nbs.setHead(brh);
                    message.obj = nbs;
                    Logger.e("\u8bbf\u95eeGET\u8bf7\u6c42\u5931\u8d25",e);
                } finally {
                    // Sending from finally means the Handler gets exactly one message whether
                    // parsing succeeded or failed.
                    handler.sendMessage(message);
                    if(connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
	}
	
	/**
	 * 通过HTTP的流上传方式，上传文件
	 */
	public static void sendFileDataByStream(final Handler handler, final List<String[]> params){
		// Each entry holds the upload URL at index 0 and a local image path at index 1; images are
		// uploaded one after another on a single pool thread.
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				// One message is sent per entry, so the Handler gets as many results as there are
				// entries, in list order.
				for (String[] param : params) {
					final String strUrl = param[0];
					Bitmap bitmap = ImageUtil.getBitMapFormSDByWidth(
							param[1], 800);

					byte[] data = ImageUtil.compressBitmap(bitmap,
							Bitmap.CompressFormat.JPEG).toByteArray();
					HttpURLConnection httpURLConnection = null;
					Message message = new Message();
					try {
						URL url = new URL(strUrl);
						httpURLConnection = (HttpURLConnection) url
								.openConnection();
						httpURLConnection.setRequestMethod("POST");
						httpURLConnection.setDoOutput(true);
						httpURLConnection.setConnectTimeout(3000);
						httpURLConnection.setReadTimeout(100000);
						httpURLConnection.setRequestProperty("Content-Type",
								"application/octet-stream");
						httpURLConnection.getOutputStream().write(data);
						InputStream is = httpURLConnection.getInputStream();
						String responseContent = new String(
								StreamTool.readInputStream(is), "utf-8");
						// Double quotes are stripped from the body, so a JSON string reply "abc"
						// reaches the Handler as abc.
						message.obj = responseContent.replaceAll("\"", "");
						message.what = R.id.upload_picture_success;
					} catch (Exception e) {
						message.what = R.id.upload_picture_failed;
						e.printStackTrace();
					} finally {
						handler.sendMessage(message);
						if (httpURLConnection != null) {
							httpURLConnection.disconnect();
						}
					}
				}
			}
		});
	}

	/**
	 * Lets numeric JSON fields hold an empty string: "" becomes 0, "42" or 42 becomes 42, and
	 * "abc" fails with JsonSyntaxException.
	 */
	public static class IntegerDefault0Adapter implements
			JsonSerializer<Integer>, JsonDeserializer<Integer> {
		@Override
		public Integer deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// getAsString throws for arrays and objects; that exception is ignored so the numeric
			// parse below decides the outcome.
			try {
				if (json.getAsString().equals(""))
					return 0;
			} catch (Exception ignore) {
			}
			// Wrapping NumberFormatException in JsonSyntaxException lets the failure reach the
			// caller as a Gson parse error.
			try {
				return json.getAsInt();
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}
		}

		/**
		 * Numbers are written as plain JSON numbers; no reverse mapping of 0 to "" takes place.
		 */
		@Override
		public JsonElement serialize(Integer src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src);
		}
	}

	/**
	 * 空字符尽量用0来代替
	 */
	public static class LongDefault0Adapter implements JsonSerializer<Long>,
			JsonDeserializer<Long> {
		/**
		 * Same rule as the Integer adapter for long fields: "" gives 0L, "123" gives 123L.
		 */
		@Override
		public Long deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			try {
				if (json.getAsString().equals(""))
					return (long) 0;
			} catch (Exception ignore) {
			}
			try {
				return json.getAsLong();
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}
		}

		@Override
		public JsonElement serialize(Long src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src);
		}
	}

	/**
	 * 空字符尽量用0来代替
	 */
	public static class FloatDefault0Adapter implements JsonSerializer<Float>,
			JsonDeserializer<Float> {
		/**
		 * Same rule for float fields: "" gives 0.0f, "1.5" gives 1.5f.
		 */
		@Override
		public Float deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			try {
				if (json.getAsString().equals(""))
					return (float) 0.0;
			} catch (Exception ignore) {
			}
			try {
				return json.getAsFloat();
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}
		}

		@Override
		public JsonElement serialize(Float src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src);
		}
	}

	/**
	 * 空字符尽量用0来代替
	 */
	public static class DoubleDefault0Adapter implements
			JsonSerializer<Double>, JsonDeserializer<Double> {
		/**
		 * Same rule for double fields: "" gives 0.0, "2.25" gives 2.25, and a non-numeric string
		 * becomes a JsonSyntaxException.
		 */
		@Override
		public Double deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			try {
				if (json.getAsString().equals(""))
					return 0.0;
			} catch (Exception ignore) {
			}
			try {
				return json.getAsDouble();
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}
		}

		@Override
		public JsonElement serialize(Double src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src);
		}
	}

}
