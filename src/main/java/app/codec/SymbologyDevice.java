package app.codec;

import app.barcode.LongUtils;

/**
 * Keeps the symbology settings as an XML document of ConfigDevice/Symbologies/Symbology nodes,
 * each with a Status attribute of "1" (enabled) or "0" (disabled). Only packets with signature
 * 7798788 are served: handle reads a status and process writes one.
 */
final class SymbologyDevice extends LockBase {
    String pathSuffix;
    String defaultConfigXml = "<ConfigDevice>\n<Symbologies>\n</Symbologies>\n</ConfigDevice>\n";
    String rootTag = "ConfigDevice";
    String listTag = "Symbologies";
    String itemTag = "Symbology";
    String valueTag = "Value";
    String statusTag = "Status";
    String enabledValue = "1";
    String disabledValue = "0";

    protected CategoryInfo transport;

    /**
     * Sends one command-7 packet per Symbology node, in document order. A null handler returns -18
     * and sends nothing.
     */
    protected long sendAllSymbologies(PacketHandler handler)
    {
        XmlNode[] pNode=new XmlNode[1];
        XmlNode[] pSubNode=new XmlNode[1];
        String[] pStatus = new String[0];
        long[] pCode=new long[1];
        long lReturn =0;
        pCode[0]=0;

        if (handler==null)
        {
            lReturn =-18;
        }

        if(LongUtils.isNonNegative (lReturn))
        {
            pStatus = new String[1];
        }

        if(LongUtils.isNonNegative (lReturn))
        {
            lReturn=openSymbologyNode(pNode);
        }

        // walk the symbology nodes until no further node is found
        int index=0;
        while (LongUtils.isNonNegative (lReturn))
        {
            // Running out of child nodes ends the walk without changing lReturn, so an empty list
            // is not an error. The method then returns the last send result, or the open result if
            // no node exists.
            if (!LongUtils.isNonNegative (transport.getChildNode(pNode[0],index,itemTag,pSubNode)))
            {
                break;
            }
            // read the symbology code
            if(LongUtils.isNonNegative (lReturn))
            {
                lReturn =transport.getNodeValue(pSubNode[0],pCode);
            }
            // read the status
            if(LongUtils.isNonNegative (lReturn))
            {
                lReturn =transport.getAttribute(pSubNode[0],statusTag,pStatus,64);
            }
            // build and send the packet for this symbology
            if(LongUtils.isNonNegative (lReturn))
            {
                Packet packet=new Packet();
                packet.signature =7798788;
                packet.command =7;
                SlotInfo slot=packet.slot;
                // The code is narrowed from long to int here.
                slot.flags =(int)pCode[0];
                slot.offset =1;
                // Any status other than exactly "1", including a missing one, is sent as disabled.
                if (enabledValue.equals(pStatus[0]))
                {
                    slot.limit =1;
                }
                else
                {
                    slot.limit =0;
                }

                if(LongUtils.isNonNegative (lReturn))
                {
                    lReturn =handler.sendPacket(packet);
                }
                LongUtils.isNonNegative (lReturn);
            }
            index++;
        } //while

        return lReturn;
    }

    /**
     * Adds an enabled Symbology node for each i from 1 to 46, then saves. After the first failing
     * call, the loop keeps counting but makes no further calls, and the save is skipped.
     */
    protected long enableAllSymbologies()
    {
        XmlNode[] pNode=new XmlNode[1];
        XmlNode[] pSubNode=new XmlNode[1];

        long lReturn =0;

        int i=1;
        String strValue="";
        //
        if(LongUtils.isNonNegative (lReturn))
        {
            lReturn=openSymbologyNode(pNode);
        }

        while (i<47)
        {
            strValue=String.valueOf(i);
            // get the new symbology node;
            if(LongUtils.isNonNegative (lReturn))
            {
                lReturn =transport.addNode(pNode[0],itemTag,strValue,pSubNode);
            }
            // set the value
            if(LongUtils.isNonNegative (lReturn))
            {
              lReturn =transport.setAttribute(pSubNode[0],statusTag,enabledValue);
            }
            i++;
        } //while

        // store the new value
        if(LongUtils.isNonNegative (lReturn))
        {
            lReturn =saveDocument();
        }

        return lReturn;
    }






    /**
     * Writes the document to the base path plus pathSuffix. The return value reflects fetching
     * the base path and the save itself.
     */
    protected long saveDocument()
    {
        long lReturn=0;
        String[] pFullPath = null;

        if(LongUtils.isNonNegative (lReturn))
        {
            pFullPath = new String[1];
        }

        if(LongUtils.isNonNegative (lReturn))
        {
            lReturn=Delay.getBasePath(pFullPath,2048);
        }

        // the result of the save itself is reported
        if(LongUtils.isNonNegative (lReturn))
        {
            pFullPath[0]=pFullPath[0]+pathSuffix;
            lReturn=transport.saveDocument(pFullPath[0],this.getName());
        }

        return lReturn;
    }



    protected long openSymbologyNode(XmlNode[] pNode)
    {
        long lReturn =0;
        String strXPath =rootTag+"/"+listTag;

        // ** Open the pNode that contains the symbology nodes
        if(LongUtils.isNonNegative (lReturn))
        {

            // The path is resolved from the document root because no parent node is given.
            lReturn =transport.selectNode(null,strXPath,true,pNode);
        }

        return lReturn;

    }

    /**
     * Sets the Status of the node whose value matches pSlot.flags, then saves the whole document.
     * An unmatched code returns -17 and builds no response.
     */
    protected long writeSymbology(SlotInfo pSlot, Message2[] ppMessageIn)
    {
        long lReturn =0;
        boolean bFoundIt=false;
        XmlNode[] pNode=new XmlNode[1];
        XmlNode[] pSubNode=new XmlNode[1];
        String[] pCategoryCode = new String[1];

        Flag bFound=new Flag(false);


        // Check the Parameters
        if (ppMessageIn==null)
        {
            lReturn =-18;
        }

        // ** Open the pNode that contains the symbology nodes

        if(LongUtils.isNonNegative (lReturn))
        {
            lReturn =openSymbologyNode(pNode);
        }
        //
        // lets check the code symbology was found
        if(LongUtils.isNonNegative (lReturn))
        {
            // we have something there lets find the node that matches the code we received


            if(LongUtils.isNonNegative (lReturn))
            {

                lReturn =transport.findNode(pNode[0],
                        itemTag,
                        pSlot.flags,
                        bFound,
                        pSubNode);
            }

            bFoundIt=bFound.isSet();
            if(LongUtils.isNonNegative (lReturn))
            {
                if (bFoundIt)
                {

                    if(LongUtils.isNonNegative (lReturn))
                    {
                        // Only a limit of exactly 1 enables. Every other value stores "0".
                        if (pSlot.limit ==1)
                        {
                            pCategoryCode[0]=enabledValue ;
                        }
                        else
                        {
                            pCategoryCode[0]=disabledValue ;
                        }

                    } //
                    // update the value node
                    if(LongUtils.isNonNegative (lReturn))
                    {
                        lReturn =transport.updateAttribute(pSubNode[0],statusTag,pCategoryCode[0],pCategoryCode[0].length());
                    } //

                    // so lets  try to write the new value
                    if(LongUtils.isNonNegative (lReturn))
                    {
                        lReturn =saveDocument();
                    } //

                } // if we found it
                else
                {
                    lReturn =-17;
                }

            }
        }


        // now it is time to build the response message
        if(LongUtils.isNonNegative (lReturn))
        {
            // The response is built only on success, so a caller finds ppMessageIn[0] unchanged on
            // any error.
            ppMessageIn[0]=new Message2();
        }

        // fill in the response: the type, the result of the operation and the packet header
        if(LongUtils.isNonNegative (lReturn))
        {
            // Type 4 with command 0 marks a write response, while a read response uses type 5 with
            // command 7.
            ppMessageIn[0].header.type=4;
            if (bFoundIt )
            {
                ppMessageIn[0].header.result =0;
            }
            else
            {
                ppMessageIn[0].header.result =-17;
            }

            ppMessageIn[0].packet.signature =7798788     ;
            ppMessageIn[0].packet.command =0;

        }
        return lReturn;
    }




    @Override
    public boolean isEnabled()
    {
        // This device always reports itself as not enabled.
        return false;
    }


    /**
     * Initialises the base first, then stores the category in text. Any failure, including one
     * from the base, runs reset before returning.
     */
    public long initialize(String fullPath, long ulBarcodeWedge, String category)
    {
        long lReturn =0;
        String[] pPathBuffer= new String[1];

        // Initialize the BASE class first
        lReturn =Logger.checkResult(super.init(fullPath, ulBarcodeWedge),"super.Initialize(fileName,ulDeviceType)");




        // copy the category into the member variable
        if(LongUtils.isNonNegative (lReturn))
        {
            lReturn =GuidUtil.copyString (pPathBuffer,category);
        }

        if(LongUtils.isNonNegative (lReturn))
        {
            text =pPathBuffer[0];
        }
        else
        {

            this.reset();
        }
        return lReturn;
    }



    @Override
    public long reset()
    {
        long lReturn=0;

        // shutdown the base class
        lReturn =Logger.checkResult(super.reset(),"super.Deinitialize()");
        return lReturn;
    }



    /**
     * Opens the config document at base path plus pathSuffix, with defaultConfigXml as the default
     * content.
     */
    @Override
    public long increment()
    {
        long lReturn =0;
        String[] pNewPath=null;

        if(LongUtils.isNonNegative (lReturn))
        {
            // Create buffer to hold largest possible path
            pNewPath = new String[1];
        }

        if(LongUtils.isNonNegative (lReturn))
        {
            lReturn =Delay.getBasePath(pNewPath,2048);
        }
        // append the path suffix
        if(LongUtils.isNonNegative (lReturn))
        {
            pNewPath[0]=pNewPath[0]+pathSuffix;
        }

        // lets try to open the config file document
        if(LongUtils.isNonNegative (lReturn))
        {
            lReturn =transport.openDocument(pNewPath[0],
                    this.getName(),
                    defaultConfigXml);
        }
        // a result of 5 from opening the document: enable all symbologies by default
        if(LongUtils.isNonNegative (lReturn))
        {
            // Only a result of exactly 5 fills the document with all 46 enabled entries and saves
            // it. Other non-negative results are returned unchanged.
            if((lReturn==5)&& LongUtils.isNonNegative (lReturn))
            {
                lReturn =enableAllSymbologies();
            }

        }

        return lReturn;
    }

    @Override
    public long decrement()
    {
        long lReturn=0;
        return lReturn;
    }




    /**
     * Answers a read request. A null pfUsed or ppMessageOut gives -18, any other signature gives
     * -15, and pfUsed is set only when the response was built.
     */
    @Override
    public long handle( Message2 pMessageIn,
                        int bProcessOrNext,
                        Flag pfUsed,
                        Message2[] ppMessageOut)
    {
        long lReturn=0;
        if(pfUsed==null||ppMessageOut==null)
        {
            lReturn =-18;
        }

        // Read the symbology requested in the incoming message and create a new
        // outgoing message with the response; the input message is not changed
        if(LongUtils.isNonNegative (lReturn))
        {

            // pMessageIn is used without a null check.
            if (pMessageIn.packet.signature ==7798788   )
            {

                if(LongUtils.isNonNegative (lReturn))
                {

                    lReturn =readSymbology(pMessageIn.packet.slot,ppMessageOut);
                }
                //
                if(LongUtils.isNonNegative (lReturn))
                {
                    // relay the context
                    ppMessageOut[0].packet.payload =pMessageIn.packet.payload;
                    pfUsed.set(true);

                }
            }  // if
            else
            {
                lReturn =-15;
            }
        }
        return lReturn;
    }







    /**
     * Looks up the node whose value matches pSlot.flags and reports its status as limit 1 or 0. An
     * unmatched code returns -17 and builds no response.
     */
    protected long readSymbology(SlotInfo pSlot, Message2[] ppMessageIn)
    {
        long lReturn =0;
        boolean bFoundIt=false;
        XmlNode[] pNode=new XmlNode[1];
        XmlNode[] pSubNode=new XmlNode[1];
        String[] pCategoryCode = new String[1];

        Flag bFound =  new Flag(false);

        // Check the Parameters
        if (ppMessageIn==null)
        {
            lReturn =-18;
        }

        // ** Open the pNode that contains the symbology nodes

        if(LongUtils.isNonNegative (lReturn))
        {

            lReturn =openSymbologyNode(pNode);
        }


        // lets check if symbology was found
        if(LongUtils.isNonNegative (lReturn))
        {
            // we have something there lets find the node that matches the code we received


            if(LongUtils.isNonNegative (lReturn))
            {
              lReturn =transport.findNode(pNode[0],
                        itemTag,
                        pSlot.flags,
                        bFound,
                        pSubNode);
            }

            bFoundIt=bFound.isSet();


            if(LongUtils.isNonNegative (lReturn))
            {
                if (bFoundIt)
                {
                    // we got it, lets read its status


                    if(LongUtils.isNonNegative (lReturn))
                    {
                        // Reads the status with a buffer size of 16.
                        lReturn =transport.getAttribute(pSubNode[0],statusTag,pCategoryCode,16);
                    } //
                    // set the limit from the status (1 enabled, 0 disabled)
                    if(LongUtils.isNonNegative (lReturn))
                    {
                        if (enabledValue.equals(pCategoryCode[0]))
                        {
                            // This writes into the caller's slot. When called from handle, that
                            // slot belongs to the incoming message.
                            pSlot.limit=1;
                        }
                        else
                        {
                            pSlot.limit =0;
                        }

                    }

                } // if we found it
                else
                {
                    lReturn =-17;
                }
            }
        }

        // now it is time to build the response message
        if(LongUtils.isNonNegative (lReturn))
        {
            ppMessageIn[0]=new Message2();
        }

        // fill in the response: the type, the result of the operation, the packet header
        // and a copy of the slot
        if(LongUtils.isNonNegative (lReturn))
        {
            ppMessageIn[0].header.type=5;
            if (bFoundIt )
            {
                ppMessageIn[0].header.result =0;
            }
            else
            {
                ppMessageIn[0].header.result =-17;
            }

            ppMessageIn[0].packet.signature =7798788     ;
            ppMessageIn[0].packet.command =7;
            // copy the slot
            ppMessageIn[0].packet.slot.flags =pSlot.flags ;
            ppMessageIn[0].packet.slot.offset =pSlot.offset;
            ppMessageIn[0].packet.slot.limit =pSlot.limit ;
        }
        return lReturn;
    }





    /**
     * Answers a write request. Parameter checks and results match handle, and the four settings
     * values plus the payload are carried into the response.
     */
    @Override
    public long process( Message2 pMessageIn,
                         int bProcessOrNext,
                         Flag pfUsed,
                         Message2[] ppMessageOut)
    {
        long lReturn =0;
        if (pfUsed == null || ppMessageOut == null)
        {

            lReturn=-18;
        }

        // Write the symbology status given in the incoming message and create a new
        // outgoing message with the response
        if(LongUtils.isNonNegative (lReturn))
        {
            // Check the Signature of the packet

            if (pMessageIn.packet.signature ==7798788   )
            {
                // * Do the write
                if(LongUtils.isNonNegative (lReturn))
                {

                    lReturn=writeSymbology(pMessageIn.packet.slot,ppMessageOut);
                }
                //
                if(LongUtils.isNonNegative (lReturn))
                {
                    // relay the caller specific settings
                    ppMessageOut[0].header.settings.first=pMessageIn.header.settings.first;
                    ppMessageOut[0].header.settings.second =pMessageIn.header.settings.second;
                    ppMessageOut[0].header.settings.third =pMessageIn.header.settings.third;
                    ppMessageOut[0].header.settings.fourth =pMessageIn.header.settings.fourth;

                    // relay the context
                    ppMessageOut[0].packet.payload =pMessageIn.packet.payload;
                    // mark the message as consumed
                    pfUsed.set(true);

                }
            }  // if
            else
            {
                // wrong packet signature
                lReturn =-15;
            }
        }
        return lReturn;
    }






}
