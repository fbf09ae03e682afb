/*
 * Copies stored binary files into the app's external cache directory and exposes each copy through
 * a FileProvider content URI for share and view intents. It also builds base64 data URIs from
 * bytes or bitmaps. extractFile and shareFile(File) both rely on createCacheFile, which places
 * copies through createFilePath, and showFile and shareFile(IBinaryFile) go through extractFile.
 * getDirectory and lookupBinaryFilePath use ExternalFileManager and SupportedFileTypes to find
 * where a file with a given id is stored. The extension lists and the StringBuilder are static and
 * shared by all calls.
 */
package ZallaTia.Common.Files;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class BinaryFileTools {
	/**
	 * Used by both shareFile methods when MimeTypeMap knows no type for the extension.
	 */
	private static final String DefaultBinaryFileMimeType = "application/octet-stream";
	/**
	 * Reused by byteToBase64String, which clears it at the start of each call.
	 */
	private static final StringBuilder AttributeStringBuilder = new StringBuilder();
	/**
	 * getBinaryFileType matches these entries exactly, so they carry the leading dot and are
	 * lowercase. ".JPG" or "jpg" does not match.
	 */
	private static final List<String> PhotoKnownFileType = new ArrayList<String>();
	private static final List<String> VideoKnownFileType = new ArrayList<String>();
	
	
	
	static {
		// Ustalenie znanych typów plików
		PhotoKnownFileType.add(".png");
		PhotoKnownFileType.add(".jpg");
		PhotoKnownFileType.add(".jpeg");
		PhotoKnownFileType.add(".bmp");
		
		VideoKnownFileType.add(".3gp"); 
		VideoKnownFileType.add(".mp4"); 
	}

	
	
	
	/**
	 * Always compresses to JPEG at quality 100. The extension only chooses the MIME type written
	 * into the data URI header.
	 */
	public static String bitmapToBase64String(String extension, Bitmap bitmap) {	
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		return byteToBase64String(extension, byteArray);
	}

	
	
	
	/**
	 * Prepends the file scheme to the given text. Null stays null.
	 */
	public static String buildFilePath(String filePath) {
		final String contentSchema = "file:///";
		
		if (filePath == null) {
			return null;
		}
		
		return contentSchema + filePath;
	}

	
	
	
	public static String byteToBase64String(String extension, byte[] data) {
		// Drops one leading dot, so ".png" and "png" both become "png". An empty extension makes
		// charAt throw.
		String fileType = (extension.charAt(0) == '.') ? extension.substring(1) : extension;
		// This is null for an extension MimeTypeMap does not know, and StringBuilder then appends
		// the text null.
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
		// NO_WRAP keeps the encoding on one line, so the data URI contains no line breaks.
		String encodedImage = Base64.encodeToString(data, Base64.NO_WRAP);

		AttributeStringBuilder.setLength(0);
		AttributeStringBuilder.append("data:");
		AttributeStringBuilder.append(mimeType);
		AttributeStringBuilder.append(";base64,");
		AttributeStringBuilder.append(encodedImage);
		
		return AttributeStringBuilder.toString();
	}

	
	
	
	/** Tworzy kopię pliku w katalogu cache na nośniku zewnętrznym.
	 * @param context kontekst aktywności
	 * @param sourceFile plik, który ma zostać skopiowany
	 * @param fileName nazwa tworzonego pliku
	 * @param fileType rozszerzenie tworzonego pliku
	 */
	private static File createCacheFile(Context context, File sourceFile, String fileName, String fileType) {
		// The result is null, after a toast, when there is no external cache directory or any step
		// throws. On success the copy is marked for deletion when the VM exits.
		FileOutputStream fileChannelOutputStream = null;
		FileInputStream fileChannelInputStream = null;
		FileChannel outputChannel = null;
		FileChannel inputChannel = null;
		File cacheFile = null;
		String filePath = null;
		
		try {
			filePath = createFilePath(context, fileName, fileType);
			
			if (filePath != null) {
				cacheFile = new File(filePath); 
				
				// Aby nie przenosić plików binarnych do biblioteki - utworzy plik .nomedia
				final String noMediaFilePath = createFilePath(context, ".nomedia", null); 
				// With a null file type, createFilePath keeps the name as given. The marker is
				// therefore .nomedia in the cache root, the same directory as the copy.
				File noMediaFile = new File(noMediaFilePath); 
				
				// createNewFile is only tried when the marker is absent, so the scan broadcast
				// goes out only when the marker is newly created.
				if (noMediaFile.exists() == false && noMediaFile.createNewFile())
				{
					File mediaStorageDir = Environment.getExternalStorageDirectory(); 
					// Poinformuj aplikację galerii, aby poprawnie zainicjowała usługę multimedialną, 
					// po utworzeniu tego pliku 
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaStorageDir))); 
				}
				
				// Przepisanie zawartości pliku
				fileChannelOutputStream = new FileOutputStream(cacheFile);
				fileChannelInputStream = new FileInputStream(sourceFile);
				outputChannel = fileChannelOutputStream.getChannel();
				inputChannel = fileChannelInputStream.getChannel();
				// Copies the whole source, from position 0 up to its size, through the two
				// channels.
				outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
				
				// Zwolnienie zasobów
				outputChannel.close();
				inputChannel.close();
				fileChannelOutputStream.close();
				fileChannelInputStream.close();
				
				// Ustawienie na usunięcie przy zakończeniu
				cacheFile.deleteOnExit();
			}
		}
		catch (Exception ex) {
			// Each resource is closed on its own, so one failing close leaves none of the others
			// open. The partial copy is then deleted, and the error is logged and shown through
			// ExceptionHandler.
			closeQuietly(outputChannel);
			closeQuietly(inputChannel);
			closeQuietly(fileChannelOutputStream);
			closeQuietly(fileChannelInputStream);
			if (cacheFile != null) {
				cacheFile.delete();			
				cacheFile = null;
			}
			
			ExceptionHandler.handleException(ex);
		}
		
		if (cacheFile == null) {
			Toast.makeText(context.getApplicationContext(), "Nie udało się zapisać tymczasowego pliku.", Toast.LENGTH_SHORT).show();
		}
		
		return cacheFile;
	}

	/**
	 * Ignores any close failure, so the cleanup in createCacheFile keeps going.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ignored) {
			}
		}
	}

	
	
	
	/**
	 * Same as the four-argument form with no subdirectory.
	 */
	public static String createFilePath(Context context, String fileName, String fileType) {
		return createFilePath(context, fileName, fileType, null);
	}
	
	
	/** Tworzy ścieżkę do pliku w katalogu cache na nośniku zewnętrznym.
	 * Zwraca null, gdy katalog jest niedostępny.
	 */
	public static String createFilePath(Context context, String fileName, String fileType, String mediaDirectoryName) {
		// Example: for cache directory /x/cache, name report and type pdf, a null subdirectory
		// gives /x/cache/report.pdf and subdirectory img gives /x/cache/img/report.pdf. No
		// directories are created here.
		File mediaStorageDir = null;
		
		mediaStorageDir = context.getExternalCacheDir(); // Na karcie SD
		
		if (mediaStorageDir != null) {
			StringBuilder builder = new StringBuilder();
			
		    builder.append(mediaStorageDir.getAbsolutePath());
		    builder.append('/');
		    
		    if (mediaDirectoryName != null) {
		    	builder.append(mediaDirectoryName);
			    builder.append('/');
		    }
		    
		    builder.append(fileName);
			
			if (fileType != null) {
			    builder.append('.');
			    builder.append(fileType);
			}
				    
		    return builder.toString();
		}
		
		return null;
	}

	
	
	/** Wydobywa z IBinaryFile plik binarny i tworzy tymczasową kopię, udostępnianą przez FileProvider. 
	 * @param context kontekst aktywności
	 * @param binaryFile plik binarny
	 * @return URI tymczasowego pliku binarnego
	 */
	public static Uri extractFile(Context context, IBinaryFile binaryFile) {
		// Returns null when the stored path is null, the file does not exist, or the copy fails.
		File tempFile = null;
		File binFile;
		String binFilePath;
		
		binFilePath = binaryFile.getPath();
		
		if (binFilePath != null) {
			binFile = new File(binFilePath);
			
			if (binFile.exists()) {
				String fileName = binaryFile.getName().replace(' ', '_');
				String fileType = binaryFile.getFileType();
				
				// Keeps the text after the first dot, so ".pdf" gives "pdf". For "pdf" with no
				// dot, indexOf returns -1, so the whole string stays.
				fileType = fileType.substring(fileType.indexOf('.') + 1);
				
				// Utworzenie pliku tymczasowego
				tempFile = createCacheFile(context, binFile, fileName, fileType);
				
				if (tempFile != null && tempFile.exists()) {
					// The authority is the package name plus .provider. It must match the app's
					// registered FileProvider, or getUriForFile throws.
					return FileProvider.getUriForFile(
							context,
							context.getApplicationContext().getPackageName() + ".provider",
							tempFile);
				}
			}
		}
		
		return null;
	}
	
	
	
	
	/**
	 * Video extensions are checked before photo ones. Anything else, including null, becomes File,
	 * so Unknown and HTML are never returned.
	 */
	public static BinaryFileType getBinaryFileType(String fileType) {
		if (VideoKnownFileType.contains(fileType)) {
			return BinaryFileType.Media;
		}

		if (PhotoKnownFileType.contains(fileType)) {
			return BinaryFileType.Photo;
		}
		
		return BinaryFileType.File;
	}
	
	
	public static File getDirectory(IBinaryFile binaryFile) throws LibraryException {
		File binaryFileDirectory;
		ExternalFileManager externalFileManager = ExternalFileManager.getInstance();
		// A type id with no SupportedFileTypes entry gives null, which leads to the exception
		// below.
		SupportedFileTypes binFileType = SupportedFileTypes.getType(binaryFile.getTypeId());

		if (binFileType == null) {
			// Nieobsługiwany rodzaj danych binarnych
			throw new LibraryException(Dictionary.getInstance().translate("45bae283-2119-4db1-9ba3-ac93d9b018bc", "Nieobsługiwany rodzaj danych binarnych.", ContextType.UserMessage)); 
		}

		// External files live in the cache variant of the type's directory and all others in the
		// regular one. Both are chosen by the type's directory name.
		if (binaryFile.isExternalFile()) {
			// Pliki zewnętrzne przechowywane są w katalogu Cache
			binaryFileDirectory = externalFileManager.getExternalCacheDirectory(binFileType.getDirectoryName());
		} else {
			binaryFileDirectory = externalFileManager.getDirectory(binFileType.getDirectoryName());
		}
		
		return binaryFileDirectory;
	}

	
	
	
	public static String lookupBinaryFilePath(IBinaryFile binaryFile) {
		// Stored files are named by the id alone, e.g. id 42 is looked up as the file 42 in the
		// type's directory.
		Integer binaryFileId = binaryFile.getBinaryFileId();  

		if (binaryFileId != null) {
			try {
				File binaryFileDirectory = getDirectory(binaryFile);
				ExternalFileManager externalFileManager = ExternalFileManager.getInstance();
				File cachedBinDataFile = externalFileManager.getFileByFileName(binaryFileDirectory, binaryFileId.toString());
				
				if (cachedBinDataFile != null && cachedBinDataFile.exists()) {
					return cachedBinDataFile.getAbsolutePath();
				}
			} catch (Exception ex) {
				// Any failure, including an unsupported type, is only logged, and the method then
				// returns null.
				ExceptionHandler.logException(ex);
			}
		}
		
		return null;
	}
	
	
	
	
	public static boolean shareFile(Context context, IBinaryFile binaryFile) {
		String filePath = binaryFile.getPath(); 

		if (filePath != null) {
			Uri uri = extractFile(context, binaryFile);
			
			if (uri != null) {
	            Intent share = new Intent(Intent.ACTION_SEND);
	            // The path is URL-encoded, with + turned back into %20, before
	            // getFileExtensionFromUrl reads the extension. For example, a copy ending in
	            // report.pdf yields pdf and then application/pdf.
	            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(uri.getPath()).replace("+", "%20")));
	            
	            if (mimeType == null) {
	            	mimeType = DefaultBinaryFileMimeType;
	            }
	            
	            // Przygotowanie udostępnienia pliku przez (share) do uruchomienia
	            share.setType(mimeType);
	            share.putExtra(Intent.EXTRA_STREAM, uri);
	            share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            // Lets the chosen app read the content URI.
	            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
				
	            context.startActivity(Intent.createChooser(share, Dictionary.getInstance().translate("6664a0ec-13bf-4ae3-ba95-29c9ffa49a4b", "Udostępnij przez", ContextType.UserMessage)));
	    		
	    		return true;
			}
		}
		
		return false;
	}
	
	
	
	
	/** Udostępnia tymczasową kopię wskazanego pliku przez wybraną aplikację.
	 * @param context kontekst aplikacji
	 * @param file plik do udostępnienia
	 * @return true, jeśli uruchomiono udostępnianie
	 */
	public static boolean shareFile(Context context, File file) {
		if (file != null) {
			Uri uri = null;
			String fileName = file.getName();
			// The name is split at the last dot, so "my photo.jpg" gives the name my_photo and the
			// type jpg. A name without a dot gives -1, and substring(0, -1) then throws.
			int typeIndex = fileName.lastIndexOf(".");

			fileName = fileName.substring(0, typeIndex);
			fileName = fileName.replace(' ', '_');

			File cacheFile = createCacheFile(context, file, fileName, file.getName().substring(typeIndex + 1));

			if (cacheFile != null) {
				uri = FileProvider.getUriForFile(
						context,
						context.getApplicationContext().getPackageName() + ".provider",
						cacheFile);
			}

			// The URI is null when the copy failed. Then nothing is started and false is returned.
			if (uri != null) {
				Intent share = new Intent(Intent.ACTION_SEND);
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(uri.getPath()).replace("+", "%20")));

				if (mimeType == null) {
					mimeType = DefaultBinaryFileMimeType;
				}

				// Przygotowanie udostępnienia pliku przez (share) do uruchomienia
				share.setType(mimeType);
				share.putExtra(Intent.EXTRA_STREAM, uri);
				share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				context.startActivity(Intent.createChooser(share, Dictionary.getInstance().translate("6664a0ec-13bf-4ae3-ba95-29c9ffa49a4b", "Udostępnij przez", ContextType.UserMessage)));

				return true;
			}
		}

		return false;
	}




	/** Otwiera plik zewnętrzny (IBinaryFile) w domyślnej aplikacji systemu.
	 * @param context kontekst aplikacji
	 * @param binaryFile wskazany plik binarny
	 * @return true, jeśli utworzono kopię pliku do wyświetlenia
	 */
	public static boolean showFile(Context context, IBinaryFile binaryFile) {
		String filePath = binaryFile.getPath();
		
		if (filePath != null) {
			Uri uri = extractFile(context, binaryFile);
			
			if (uri != null) {
	            // Unlike shareFile, this has no fallback type, so mimeType may be null when the
	            // extension is unknown.
	            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(uri.getPath()).replace("+", "%20")));
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            
	            // Przygotowanie załadowania pliku zewnętrznego do wybranej aplikacji.
	            intent.setDataAndType(uri, mimeType);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

	            try {
	                // If no app handles the intent, a toast is shown. The method still returns
	                // true, because the copy was made.
	                context.startActivity(intent);
	            } catch (ActivityNotFoundException ex) {
	                Toast.makeText(
		        			context,
		        			Dictionary.getInstance().translate("6d217b54-2ba8-4d7c-a162-dff6e2f4b0d1", "Brak aplikacji do wyświetlenia tego pliku.", ContextType.UserMessage),
		        			Toast.LENGTH_LONG).show();
	            }
	    		
	    		return true;
			}
		}
		
		return false;
	}
}
