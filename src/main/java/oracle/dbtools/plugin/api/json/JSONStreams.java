/*
 * Wraps a Jackson streaming parser as a JSONReader: jsonReader makes a parser over the Reader from
 * one shared JsonFactory, and TokenReader turns each Jackson token into a JSONToken. hasNext reads
 * one token ahead and keeps it in m_next until next hands it out. Once the parser reports the end,
 * m_done stops further reads. I/O failures surface as UncheckedIOException, since Iterator methods
 * cannot throw checked exceptions.
 */
package oracle.dbtools.plugin.api.json;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.NoSuchElementException;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Makes token readers over JSON text. Found through {@link java.util.ServiceLoader}.
 */
public class JSONStreams
{
  /**
   * One factory serves every reader; each jsonReader call gets its own parser from it.
   */
  private static final JsonFactory FACTORY = new JsonFactory();

  public JSONStreams()
  {
  }

  public JSONReader jsonReader(Reader reader)
  {
    try
    {
      return new TokenReader(FACTORY.createParser(reader));
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  private static final class TokenReader implements JSONReader
  {
    private final JsonParser m_parser;
    private JSONToken m_next;
    private boolean m_done;

    TokenReader(JsonParser parser)
    {
      m_parser = parser;
    }

    @Override
    public boolean hasNext()
    {
      // Reading ahead here makes repeated hasNext calls harmless: the token waits in m_next, and
      // the parser does not advance again until next takes it.
      if (m_next == null && !m_done)
      {
        m_next = read();
        // m_done keeps the parser from being asked again after it has returned null.
        m_done = m_next == null;
      }
      return m_next != null;
    }

    @Override
    public JSONToken next()
    {
      if (!hasNext())
      {
        throw new NoSuchElementException();
      }
      JSONToken token = m_next;
      m_next = null;
      return token;
    }

    private JSONToken read()
    {
      try
      {
        JsonToken t = m_parser.nextToken();
        if (t == null)
        {
          return null;
        }
        switch (t)
        {
          case START_OBJECT:
            return new JSONToken(JSONToken.Type.START_OBJECT, null);
          case END_OBJECT:
            return new JSONToken(JSONToken.Type.END_OBJECT, null);
          case START_ARRAY:
            return new JSONToken(JSONToken.Type.START_ARRAY, null);
          case END_ARRAY:
            return new JSONToken(JSONToken.Type.END_ARRAY, null);
          case FIELD_NAME:
            // getCurrentName gives the property's name while the parser stands on FIELD_NAME.
            return new JSONToken(JSONToken.Type.PROPERTY_NAME, m_parser.getCurrentName());
          case VALUE_STRING:
            return new JSONToken(JSONToken.Type.STRING_VALUE, m_parser.getText());
          case VALUE_NUMBER_INT:
          case VALUE_NUMBER_FLOAT:
            // Integers and decimals both become NUMERIC_VALUE, holding whatever Number type
            // Jackson picks for the value.
            return new JSONToken(JSONToken.Type.NUMERIC_VALUE, m_parser.getNumberValue());
          case VALUE_TRUE:
            return new JSONToken(JSONToken.Type.BOOLEAN_VALUE, Boolean.TRUE);
          case VALUE_FALSE:
            return new JSONToken(JSONToken.Type.BOOLEAN_VALUE, Boolean.FALSE);
          case VALUE_NULL:
            return new JSONToken(JSONToken.Type.NULL_VALUE, null);
          // Any other Jackson token kind is reported as a STRING_VALUE of its text.
          default:
            return new JSONToken(JSONToken.Type.STRING_VALUE, m_parser.getText());
        }
      }
      catch (IOException e)
      {
        throw new UncheckedIOException(e);
      }
    }

    @Override
    public void close() throws IOException
    {
      // Closing the reader closes the Jackson parser it wraps.
      m_parser.close();
    }
  }
}
