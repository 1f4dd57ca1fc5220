package fr.ixneria.jk.soclebatch.spring.item.reader;

import java.io.InputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;

import org.springframework.batch.item.NonTransientResourceException;
import org.springframework.batch.item.xml.StaxEventItemReader;
import org.springframework.batch.item.xml.StaxUtils;
import org.springframework.batch.item.xml.stax.DefaultFragmentEventReader;
import org.springframework.batch.item.xml.stax.FragmentEventReader;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.oxm.Unmarshaller;
import org.springframework.util.Assert;

/**
 * Reader specialise pour un fichier XML lu avec un encodage configurable (ISO-8859-1 par defaut).<br/>
 * @param <T> objet(s) lu dans l'item
 */
@SuppressWarnings({"PMD"})
public class EncodingStaxEventItemReader<T> extends StaxEventItemReader<T> implements InitializingBean {

	/** Ressource as an InputStream XML file. */
	private Resource myResource;

	/** Event reader on the XML file. */
	private XMLEventReader myEventReader;

	/** Fragment reader on top of the event reader. */
	private FragmentEventReader myFragmentReader;

	/** Termination reading flag. */
	private boolean myNoInput;

	/** Unmarhshaller pointing to the root of the BO. */
	private Unmarshaller myUnmarshaller;


	/** Encodage de lecture, ISO-8859-1 par defaut. */
	private String encoding = "ISO-8859-1";

	/** InputStream kept to be closed in doClose. */
	private transient InputStream myInputStream;

	@Override
	protected void doOpen() throws Exception {
		// The parent opens its own readers first. This class then opens a second stream so it can
		// pass the configured encoding to the parser.
		super.doOpen();

		this.myInputStream = myResource.getInputStream();
		final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// External entities are not resolved while reading the file.
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		this.myEventReader = inputFactory.createXMLEventReader(this.myInputStream, this.encoding);

		this.myFragmentReader = new DefaultFragmentEventReader(this.myEventReader);
		// The end-of-input flag is reset so that a reopened reader reads again.
		this.myNoInput = false;
	}

	@Override
	protected void doClose() throws Exception {
		super.doClose();
		try {
			if (this.myEventReader != null) {
				this.myEventReader.close();
			}
			if (this.myFragmentReader != null) {
				this.myFragmentReader.close();
			}
			if (this.myInputStream != null) {
				this.myInputStream.close();
			}
		} finally {
			// These references are cleared even if a close throws, so a second doClose does not
			// close them again.
			this.myFragmentReader = null;
			this.myInputStream = null;
		}
	}

	@Override
	protected T doRead() throws Exception {

		// After a non-transient error, every later read returns null, which ends the step's input.
		if (this.myNoInput) {
			return null;
		}

		T item = null;
		boolean success = false;

		try {
			// A false result means no further fragment remains, and the method then returns a null
			// item.
			success = moveCursorToNextFragment(this.myFragmentReader);
		} catch (final NonTransientResourceException e) {
			this.myNoInput = true;
			throw e;
		}

		if (success) {
			this.myFragmentReader.markStartFragment();
			try {
				final T mappedFragment = (T) this.myUnmarshaller.unmarshal(StaxUtils.getSource(this.myFragmentReader));

				item = mappedFragment;
			} finally {
				// The fragment is marked processed even when unmarshalling fails, so the next read
				// moves past it instead of retrying it.
				this.myFragmentReader.markFragmentProcessed();
			}
		}

		return item;
	}


	/**
	 * A la reprise, les items deja lus sont sautes sur le reader de cette classe, celui que lit doRead,
	 * et non sur celui du parent.
	 * @param pItemIndex nombre d'items a sauter
	 * @throws Exception en cas d'erreur de lecture
	 */
	@Override
	protected void jumpToItem(final int pItemIndex) throws Exception {
		for (int i = 0; i < pItemIndex; i++) {
			doRead();
		}
	}

	@Override
	public void setUnmarshaller(final Unmarshaller pUnmarshaller) {
		this.myUnmarshaller = pUnmarshaller;
		// A local copy is kept because doOpen and doRead use this class's own fields, not the
		// parent's.
		super.setUnmarshaller(pUnmarshaller);
	}

	@Override
	public void setResource(final Resource pResource) {
		this.myResource = pResource;
		super.setResource(pResource);
	}

	/**
	 * Setter du encoding.
	 * @param pEncoding valeur à setter
	 */
	public void setEncoding(final String pEncoding) {
		this.encoding = pEncoding;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		super.afterPropertiesSet();
		// Only an explicit setEncoding(null) can trigger this check, since the field defaults to
		// ISO-8859-1.
		Assert.notNull(encoding, "The Encoding must not be null.");
	}

	/**
	 * @return the myResource
	 */
	public Resource getMyResource() {
		return myResource;
	}

	/**
	 * @param pResource the myResource to set
	 */
	public void setMyResource(final Resource pResource) {
		this.myResource = pResource;
	}

	/**
	 * @return the myEventReader
	 */
	public XMLEventReader getMyEventReader() {
		return myEventReader;
	}

	/**
	 * @param pEventReader the myEventReader to set
	 */
	public void setMyEventReader(final XMLEventReader pEventReader) {
		this.myEventReader = pEventReader;
	}

	/**
	 * @return the myFragmentReader
	 */
	public FragmentEventReader getMyFragmentReader() {
		return myFragmentReader;
	}

	/**
	 * @param pFragmentReader the myFragmentReader to set
	 */
	public void setMyFragmentReader(final FragmentEventReader pFragmentReader) {
		this.myFragmentReader = pFragmentReader;
	}

	/**
	 * @return the myNoInput
	 */
	public boolean isMyNoInput() {
		return myNoInput;
	}

	/**
	 * @param pNoInput the myNoInput to set
	 */
	public void setMyNoInput(final boolean pNoInput) {
		this.myNoInput = pNoInput;
	}

	/**
	 * @return the myUnmarshaller
	 */
	public Unmarshaller getMyUnmarshaller() {
		return myUnmarshaller;
	}

	/**
	 * @param pUnmarshaller the myUnmarshaller to set
	 */
	public void setMyUnmarshaller(final Unmarshaller pUnmarshaller) {
		this.myUnmarshaller = pUnmarshaller;
	}

	/**
	 * @return the encoding
	 */
	public String getEncoding() {
		return encoding;
	}


}
