package unnamed;

/**
 * Menu and credentials screen for service 10005.
 */
public final class MsnMenuScreen
	extends SetCredentialsViewController
{
	/**
	 * Message id shown by showErrorMessage when popup button 1130 is chosen.
	 */
	private static int privacyMessageId = 48;
	
	private static final int[] reducedMenuIds =
	{
		1130,
		1007,
		1051
	};
	
	private static final int[] fullMenuIds =
	{
		1130,
		1007,
		1051,
		1135,
		1008
	};
	
	private static final int[] germanDomainKeys =
	{
		45,
		46,
		47,
		72,
		73,
		74,
		1072
	};
	
	private static final int[] defaultDomainKeys =
	{
		45,
		46,
		47,
		1072
	};
	
	public MsnMenuScreen()
	{
		super();
		setServiceId(10005);
	}
	
  /**
   * Returns the ids of the menu items to show.
   */
  public final int[] computeKeyIds()
  {
  	// Returns the shared static arrays, so callers must not modify them.
  	int[] menuKeys = null;
  	
  	if(AppContext.limitedMode)
  	{
    		menuKeys = reducedMenuIds;
  	}
  	else
  	{
    		menuKeys = fullMenuIds;
  	}
  	return menuKeys;
  }

  public final void onPopupResult(PopupMenu dialog, int buttonId)
  {
    super.onPopupResult(dialog, buttonId);
    // Only popup 112 is handled here, and its button ids are entries of the menu id arrays.
    if(dialog.id == 112)
    {
      switch(buttonId)
      {
	    	case 1007:
	    		confirmAction(0);
	    	return;

	      case 1130:
  			showErrorMessage(privacyMessageId);
	      return;

	      case 1008:
	        onBackPressed();
	  			break;
      }
    }
  }

	public final boolean hasExtraOptions()
	{
	  return true;
	}

	public final boolean requiresDomain() 
	{
		boolean domainNeeded = true;
		
  	if(AppContext.skipDomain)
  	{
  		domainNeeded = false;
  	}
  	
  	return domainNeeded; 
	}
	
	public final int[] getDomainKeys()
	{
		int keys[] = null;

		String lang = DsProvider.getInstance().getLanguage();
			
		// Any language starting with "de", in any case, gets the full list. A language code
		// shorter than two characters makes substring throw.
		if(lang.substring(0, 2).equalsIgnoreCase("de"))
		{
			keys = germanDomainKeys;
		}
		else
		{
			keys = defaultDomainKeys;
		}
			
		return keys;
	}
	
	public final void onVisibilityChanged(boolean visible)
	{
    ((MsnService)appContext).setReady(visible);
	}

	/**
	 * When checked, shows a confirmation dialog. Otherwise unchecks the
	 * auto sign-in and push checkboxes.
	 */
	public final void onSavePasswordChanged(CheckBox event)
	{
		// Checking only opens the confirmation dialog. Unchecking clears both the auto sign-in and
		// the push boxes together with their flags.
		if(event.isChecked())
		{
    	AlertDialog dialog = new AlertDialog(null, StringResources.getString(1125), this, 1010);
    	dialog.show();
    	return;
		}
		else
		{
  		createAutoSignInCheckbox();
  		if(autoSignInCheckbox != null)
  		{
    		if(autoSignInCheckbox.input.isChecked())
    		{
    			autoSignInCheckbox.input.setState((byte) 0, false);
    			autoSignIn = false;
  	  	}
  		}

  		createPushCheckbox();
  		if(pushEnableCheckbox != null)
  		{
    		if(pushEnableCheckbox.input.isChecked())
    		{
    			pushEnableCheckbox.input.setState((byte) 0, false);
    			pushEnabled = false;
  	  	}
  		}
		}
	}

	/**
	 * When checked, shows a confirmation dialog.
	 */
	public final void onAutoSignInChanged(CheckBox event)
	{
		if(event.isChecked())
		{
	  	// The flag is set before the user answers the dialog.
	  	AppContext.passwordEnabled = true;
    	AlertDialog dialog = new AlertDialog(null, StringResources.getString(1126), this, 1010);
    	dialog.id = 21578;
    	dialog.show();
		}
	}
	
	public final boolean shouldSelectRow(ListView list, int s, int r)
	{
	  return true;    		
	}

	public final void onDialogResult(AlertDialog dialog, int result)
  {
		super.onDialogResult(dialog, result);
		// Dialog 21578 is the one opened by onAutoSignInChanged. The password box is checked
		// whatever the result.
		if(dialog.id == 21578)
		{
  		passwordCheckbox.input.setState((byte) 1, false);
  		passwordChecked = true;
    	return;
		}
  }

	public final void configureCell(ListView list, int s, int r) { }

	/**
	 * Skips the base check for this service when the language setting is blank.
   */
  public final boolean checkClockValid()
  {
  	// A blank language passes only for service 10005. Every other case goes to the base
  	// check.
  	boolean valid = false;
  	
  	String lang = TransportFactory.getCommonProperties().getLanguage();
  		
 		if(StringUtil.isEmpty(lang))
 		{
  		if(id == 10005)
  		{
    		valid = true;
  		}
 		}
 		
   	return valid ? true : super.checkClockValid();
  }
}
