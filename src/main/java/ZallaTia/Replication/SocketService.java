/*
 * Opens a socket connection to the replication server, wraps its byte streams in server stream
 * objects, and exchanges length-prefixed messages over it. The caller calls open first, then uses
 * sendLine to write and readResponseType to read each reply's numeric type id, and finally calls
 * close, which flushes and then drops the socket and both streams. Every I/O failure is turned
 * into a ReplicationException carrying a translated message and a ReplicationState.
 */
package ZallaTia.Replication;

import ZallaTia.Common.CharsetEncoder;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Usługa komunikacji z serwerem replikacji oparta na gnieździe.
 */
class SocketService implements ICommunicationService
{
	/**
	 * Set by open and reset to null by close; sendLine checks it before writing.
	 */
	private Socket _socket;

	private ReplicationInfo _info;

	private ServerOutputStream _outputStream;

	private ServerInputStream _inputStream;

	/**
	 * Reused for every header text, so it is reset with setLength(0) and only touched inside the
	 * synchronized block of sendLine.
	 */
	final StringBuilder _builder = new StringBuilder();

	/**
	 * Supplied by the caller and cleared at the start of each readResponseType, so its contents
	 * hold only the last response id read.
	 */
	private final ByteArrayBuffer _buffer;

	public SocketService(ByteArrayBuffer buffer)
	{
		_buffer = buffer;
	}

	public void close() throws IOException
	{
		synchronized (this)
		{
			if (_socket != null)
			{
				try
				{
					if (_outputStream != null)
						_outputStream.flush();
				}
				finally
				{
					// Nested finally blocks close the socket even when flush throws, and clear all
					// three fields even when close throws, so a later sendLine fails its null
					// check instead of writing to a dead stream.
					try
					{
						_socket.close();
					}
					finally
					{
						_socket = null;
						_outputStream = null;
						_inputStream = null;
					}
				}
			}
		}
	}

	public void flush() throws IOException
	{
		if (_outputStream != null)
			_outputStream.flush();
	}

	public ServerInputStream getInputStream()
	{
		return _inputStream;
	}

	public ServerOutputStream getOutputStream()
	{
		return _outputStream;
	}

	public void open(ReplicationSettings settings, ReplicationInfo info, Context context) throws ReplicationException
	{
		try
		{
			_info = info;

			String address = settings.getAddress();
			int port = settings.getPort();

			_socket = new SocketProvider().getSocket(address, port, context);
			_socket.setReceiveBufferSize(settings.getReceiveBufferSize());
			_socket.setSendBufferSize(settings.getSendBufferSize());
			// With this timeout a blocked read throws SocketTimeoutException, which
			// readResponseType reports as TimeOutError.
			_socket.setSoTimeout(settings.getReceiveTimeout());

			// Tworzymy serwerowy strumień wyjściowy.
			_outputStream = new ServerOutputStream(_socket.getOutputStream(), _info);

			// Tworzymy serwerowy strumień wejściowy.
			_inputStream = new ServerInputStream(_socket.getInputStream(), _info);
		}
		catch (Exception e)
		{
			// Only the wrapped cause is checked, so a certificate failure reported as the cause
			// becomes CertificateError and anything else becomes ConnectionError.
			Throwable cause = e.getCause();

			if (cause != null && cause instanceof CertificateException)
				throw new ReplicationException(Dictionary.getInstance()
						.translate(
								"c575eb0b-267c-4818-bf22-91c41aefa0db",
								"Certificate error.",
								ContextType.Error), e, ReplicationState.CertificateError);

			throw new ReplicationException(Dictionary.getInstance()
					.translate("26fdad71-61f3-43bf-8a9b-9f625d415722", "Connection error.", ContextType.Error), e, ReplicationState.ConnectionError);
		}
	}

	public ProtocolSettings.ResponseType readResponseType(ServerResponse response) throws ReplicationException, NumberFormatException, UnsupportedEncodingException
	{
		ProtocolSettings.ResponseType responseType = ProtocolSettings.ResponseType.ErrorState;

		try
		{
			_buffer.clear();
			_inputStream.readUntil((byte)':', _buffer);

			// The bytes read before the colon are parsed as an integer, e.g. a reply starting
			// "12:" gives id 12 for parseResponseType.
			Integer id = IntegerParser.getIntValue(_buffer.buffer(), 0, _buffer.length());

			responseType = response.parseResponseType(_info, id);
		}
		catch (OutOfMemoryError e)
		{
			throw new ReplicationException(Dictionary.getInstance()
					.translate("ab3f3cab-b660-4df6-904b-096315222485", "Not enough memory error.", ContextType.Error), ReplicationState.SystemError);
		}
		catch (ReplicationException e)
		{
			// Rethrown as is so its own state survives instead of being rewrapped as
			// ComunicationError.
			throw e;
		}
		catch (SocketTimeoutException e)
		{
			throw new ReplicationException(Dictionary.getInstance().translate(
					"d14a87b8-37c8-4d92-8d0d-b31d929ef145",
					"Time out error.",
					ContextType.Error), ReplicationState.TimeOutError);
		}
		catch (Exception e)
		{
			throw new ReplicationException(Dictionary.getInstance()
					.translate("8640f29d-8f19-47c5-af5d-68804e63c532", "Read error.", ContextType.Error), e, ReplicationState.ComunicationError);
		}

		return responseType;
	}

	public void sendLine(ServerMessage message) throws ReplicationException
	{
		sendLine(message, true);
	}

	public void sendLine(ServerMessage message, boolean writeHeader) throws ReplicationException
	{
		// Holding the lock keeps the header and body of one message together and stops close from
		// clearing the stream midway through a send.
		synchronized (this)
		{
			try
			{
				if (_outputStream == null || _socket == null)
					throw new IOException("Socket or OutputStream is null. Connection might be closed.");
				if (_socket.isClosed() || !_socket.isConnected())
					throw new IOException("Socket is closed or not connected.");

				Integer bufferLength = message.getBufferLength();

				// The header is the decimal body length plus a colon, e.g. length 42 sends "42:"
				// followed by 42 body bytes, matching the framing readResponseType parses.
				if (writeHeader)
				{
					_builder.setLength(0);
					_builder.append(bufferLength.toString());
					_builder.append(':');

					byte[] bytes = CharsetEncoder.encode(_builder.toString());
					int count = bytes.length;
					_outputStream.send(bytes, 0, count);
				}

				byte[] bytes = message.getBuffer();
				// With a null buffer only the header is sent.
				if (bytes != null)
					_outputStream.send(bytes, 0, bufferLength);

				// Reached only when every send succeeded, so a failed message keeps its contents.
				message.clear();
			}
			catch (Exception e)
			{
				throw new ReplicationException(Dictionary.getInstance().translate(
						"d3c4e850-86bb-42dc-8ac6-eb8fd8e28161",
						"Send error.",
						ContextType.Error), e, ReplicationState.ComunicationError);
			}
		}
	}
}
