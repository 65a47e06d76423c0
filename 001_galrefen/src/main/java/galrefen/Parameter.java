/*
 * Keeps all parameters in one static list, shared with the parameters dialog and its listeners.
 * dispatch finds the target by id, then calls updateValue, which clamps the event value to the
 * parameter's range and writes it back into the event. updateValue then notifies the static
 * listeners, and after it returns each of the parameter's bindings is called. loadAll and toXml
 * move the list to and from PAR child elements with matching attribute names. writeAll exposes the
 * current values to a JEP evaluator.
 */
package galrefen;

import java.util.Vector;

import org.nfunk.jep.JEP;
import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public final class Parameter
{
    /**
     * List of parameters.
     */
    public static Vector parameters = new Vector();

    /**
     * Listeners.
     */
    private static Vector listeners = new Vector();

    /**
     * Bindings.
     */
    private Vector bindings;

    /**
     * Parameter name.
     */
    String name;

    /**
     * Parameter Id.
     */
    int id;

    /**
     * Current value.
     */
    int value;

    /**
     * Load, save, serial transfer and logging options.
     */
    public boolean setOnLoad;
    /**
     * In the public constructor every one of these flags except log is set to true. log is left
     * false there, while the XML constructor defaults it to true.
     */
    public boolean readOnSave;
    public boolean sendSerial;
    public boolean sendSerialOptimize;
    public boolean receiveSerial;
    public boolean log;

    /**
     * minimum and maximum bound the clamping in updateValue; both constructors default them to
     * -127 and 127.
     */
    public int minimum;
    public int maximum;
    public int type;

    public String symbol;
    
    /**
     * Construct.
     */
    public Parameter(String name, int id)
    {
        this.name = name;
        this.id = id;
        this.value = 0;
        this.bindings = new Vector();

        // The flags are set to true here, but log is not assigned, so it keeps Java's default of
        // false.
        this.setOnLoad = true;
        this.readOnSave = true;
        this.sendSerial = true;
        this.sendSerialOptimize = true;
        this.receiveSerial = true;
        this.minimum = -127;
        this.maximum = 127;
        this.type = 0;
        this.symbol = "";
    }


    /**
     * Construct.
     */
    private Parameter(IXMLElement element)
    {
        // Every attribute has a default, so a missing attribute never fails. A missing Id gives -1
        // and a missing Name gives NoName.
        this.name = element.getAttribute("Name", "NoName");
        this.id = element.getAttribute("Id", -1);
        this.value = element.getAttribute("Value", 0);
        
        // A flag is true only when its text equals "true" ignoring case; any other text, such as
        // "yes", gives false.
        this.setOnLoad = element.getAttribute("SetOnLoad", "true").equalsIgnoreCase("true");
        this.readOnSave = element.getAttribute("ReadOnSave", "true").equalsIgnoreCase("true");
        this.sendSerial = element.getAttribute("SendSerial", "true").equalsIgnoreCase("true") ;
        this.sendSerialOptimize = element.getAttribute("SendSerialOptimize", "true").equalsIgnoreCase("true");
        // The attribute name ReciveSerial matches the one toXml writes, so the two must be changed
        // together.
        this.receiveSerial = element.getAttribute("ReciveSerial", "true").equalsIgnoreCase("true");
        this.minimum = element.getAttribute("Minimum", -127);
        this.maximum = element.getAttribute("Maximum", 127);
        this.type = element.getAttribute("Type", 0);
        this.log = element.getAttribute("Log", "true").equalsIgnoreCase("true");
        this.symbol = element.getAttribute("Symbol", "");

        // Bindings are not read from XML; a loaded parameter starts with none.
        this.bindings = new Vector();
    }
    

    /**
     * For a range of -127..127 and a rounded value of 200, this stores 127, writes it back to the
     * event and notifies each listener.
     */
    public final void updateValue(AdjustmentParameter ev)
    {
        this.value = ev.getValueRounded();

        if(this.value < this.minimum)
        {
            this.value = this.minimum;
        }

        // Checked after the minimum, so if the minimum exceeds the maximum the value ends at the
        // maximum.
        if(this.value > this.maximum)
        {
            this.value = this.maximum;
        }

        // The event is written back so that listeners and the bindings called later by dispatch
        // see the clamped value, not the raw one.
        ev.setValue(this.value);

        /**
         * Notify listeners.
         */
        for(int i = 0; i < listeners.size(); i++)
        {
        	// A listener that throws is logged and skipped, so the remaining listeners are still
        	// called.
        	try
        	{
	            MessageListener ml = (MessageListener)listeners.get(i);
	            ml.onMessage(this, ev);
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }
    }


    /**
     * Add binding.
     */
    public final void addBinding(MessageHandler target, int id)
    {
        // Duplicates are not checked, so a target added twice is called twice on each dispatch.
        bindings.add(new Binding(this, target, id));
    }


    /**
     * Find paratmer.
     */
    public static Parameter findById(int id)
    {
        // A linear search that returns the first parameter with this id, or null. Later entries
        // sharing the id are not reached.
        for(int i = 0; i < parameters.size(); i++)
        {
            Parameter p = (Parameter)parameters.get(i);

            if(p.id == id)
            {
                return p;
            }
        }

        return null;
    }


    /**
     * Find paratmer.
     */
    public static Parameter findByName(String name)
    {
        // Matches on symbol, not name; an exact comparison, so case matters. A parameter without
        // a symbol is not found by the empty name.
        for(int i = 0; i < parameters.size(); i++)
        {
            Parameter p = (Parameter)parameters.get(i);

            if(p.symbol.length() > 0 && p.symbol.equals(name))
            {
                return p;
            }
        }

        return null;
    }

    /**
     * Dispatch message to all bindings.
     */
    public static void dispatch(AdjustmentParameter ev)
    {
        // Events for an id that is not in the list are dropped without any notice.
        Parameter p = findById(ev.getParameter());

        if(p != null)
        {
            /**
             * Update value.
             */
            p.updateValue(ev);

            /**
             * Traverse paratmeter bindings.
             */
            for(int i = 0; i < p.bindings.size(); i++)
            {
            	// Bindings run in insertion order after clamping and listener notification. An
            	// exception from a handler is swallowed so the remaining bindings still run.
            	try
            	{
	                /**
	                 * For every binding, raise its target message handler.
	                 */
	                Binding binding = (Binding)p.bindings.get(i);
	                binding.target.handleMessage(ev);
            	}
            	catch(Exception e)
            	{
            	}
            }
        }
    }


    /**
     * Update paratmer expressions from parameter values.
     */
    public static void writeAll(JEP expressionEvaluator)
    {
        for(int i = 0; i < parameters.size(); i++)
        {
            Parameter p = (Parameter)parameters.get(i);
            // Each parameter is exposed twice: under "R" plus its id (id 5 becomes R5) and under
            // its symbol. When symbols repeat, the later parameter in list order overwrites the
            // earlier one.
            expressionEvaluator.addVariable("R" + p.id, p.value);
            expressionEvaluator.addVariable(p.symbol, p.value);
        }
    }


    public static void loadAll(IXMLElement element)
    {
        // Only direct PAR children are read. Parameters are appended, so loading twice without
        // clearing the list duplicates entries.
        Vector parVec = element.getChildrenNamed("PAR");

        for(int i = 0; i < parVec.size(); i++)
        {
            IXMLElement parElement = (IXMLElement)parVec.get(i);
            parameters.add(new Parameter(parElement));
        }
    }


    public static IXMLElement toXml()
    {
        // Each parameter becomes one PAR child carrying the attributes the XML constructor reads;
        // bindings and listeners are not written.
        IXMLElement element = new XMLElement("PARAMETER");

        for(int i = 0; i < parameters.size(); i++)
        {
            Parameter p = (Parameter)parameters.get(i);
            IXMLElement pelement = new XMLElement("PAR");

            pelement.setAttribute("Name", p.name);
            // Numbers and booleans become text by string concatenation, e.g. true becomes "true",
            // which the loader compares ignoring case.
            pelement.setAttribute("Id", p.id + "");
            pelement.setAttribute("Value", p.value + "");            
            pelement.setAttribute("SetOnLoad", p.setOnLoad + "");
            pelement.setAttribute("ReadOnSave", p.readOnSave + "");
            pelement.setAttribute("SendSerial", p.sendSerial + "");
            pelement.setAttribute("SendSerialOptimize", p.sendSerialOptimize + "");
            pelement.setAttribute("ReciveSerial", p.receiveSerial + "");
            pelement.setAttribute("Minimum", p.minimum + "");
            pelement.setAttribute("Maximum", p.maximum + "");
            pelement.setAttribute("Type", p.type + "");
            pelement.setAttribute("Symbol", p.symbol);
            pelement.setAttribute("Log", p.log + "");

            element.addChild(pelement);
         }

        return element;
    }


    /**
     * Remove all bindings with the specified owner id.
     */
    public static void removeBindings(int id)
    {
        for(int i = 0; i < parameters.size(); i++)
        {
            Parameter p = (Parameter)parameters.get(i);

            /**
             * Traverse bindings.
             */
            for(int k = 0; k < p.bindings.size(); k++)
            {
                /**
                 * For every binding.
                 */
                Binding binding = (Binding)p.bindings.get(k);

                // Matches are removed across all parameters. After a removal k is stepped back, so
                // the binding that slid into slot k is checked too; e.g. matches at 0 and 1 are
                // both removed.
                if(binding.id == id)
                {
                    p.bindings.remove(k);
                    k--;
                }
            }
        }
    }


    /**
     * Add change listener.
     */
    public static void addListener(MessageListener listener)
    {
        // The listener list is static and shared by all parameters, so a listener hears every
        // value change of every parameter.
        listeners.add(listener);
    }


    /**
     * Remove listener.
     */
    public static void removeListener(MessageListener listener)
    {
        // Removes one occurrence of the listener; ParametersDialog calls this from its dispose.
        listeners.remove(listener);
    }
}
