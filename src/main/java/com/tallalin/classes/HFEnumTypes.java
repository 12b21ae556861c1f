/*
 * The app's enums, grouped as nested types. Several are used by position: HFCard builds rank and
 * suit from server integers by values() index and writes ordinals back, and HFConsts divides by
 * the hand-type count. Reordering or inserting constants therefore changes what those integers
 * mean. HFGameModes overrides toString for display text, and the two objective enums carry fixed
 * int codes rather than relying on ordinals.
 */
package com.tallalin.classes;

public class  HFEnumTypes {
	
	public enum HFApplicationActivity
	{
		HFSplashActivity,
		HFLobbyActivity,
		HFGameActivity
	};

	/**
	 * Declaration order sets the server index, so 0 is Two and 12 is Ace. HFCard image names reuse
	 * this ordinal.
	 */
	public enum HFCardRank
	{
	  HFCardRankTwo,
	  HFCardRankThree,
	  HFCardRankFour,
	  HFCardRankFive,
	  HFCardRankSix,
	  HFCardRankSeven,
	  HFCardRankEight,
	  HFCardRankNine,
	  HFCardRankTen,
	  HFCardRankJack,
	  HFCardRankQueen,
	  HFCardRankKing,
	  HFCardRankAce
	};

	/**
	 * Server suit index follows this order, so 0 is Diamonds and 3 is Spades.
	 */
	public enum HFCardSuit
	{
	  HFCardSuitDiamonds,
	  HFCardSuitClubs,
	  HFCardSuitHearts,
	  HFCardSuitSpades
	};
	
	

	/**
	 * There are ten constants, which makes HFConsts.DIVIDER 100/10 = 10, and adding one would drop
	 * it to 9.
	 */
	public enum HFHandEvalResultType
	{
	  HFHandEvalResultTypeHighCard,
	  HFHandEvalResultTypeOnePair,
	  HFHandEvalResultTypeTwoPair,
	  HFHandEvalResultTypeThreeOfAKind,
	  HFHandEvalResultTypeStraight,
	  HFHandEvalResultTypeFlush,
	  HFHandEvalResultTypeFullHouse,
	  HFHandEvalResultTypeFourOfAKind,
	  HFHandEvalResultTypeStraightFlush,
	  HFHandEvalResultTypeRoyal
	};
	
	public enum HFPlayerScore{
		
		HFPlayerScoreZero,
		HFPlayerScoreOne,
		HFPlayerScoreTwo,
		HFPlayerScoreThree,
		HFPlayerScoreFour,
		getHFPlayerScoreFive
		
	}
	
	public enum HFPlayerStatus{
		
		HFPlayerStatusOnline,
		HFPlayerStatusWaiting,
		HFPlayerStatusPlaying,
		HFPlayerStatusOffline
		
	}
	
	public enum HFUserType{
		
		HFUserTypeFacebook,
		HFUserTypeGuest,
		HFUserTypeRobot
		
	}
	
	public enum HFTerminateActionType{
		
		HFTerminateActionTypeRequest,
		HFTerminateActionTypeGame,
		HFTerminateActionTypeRematch
		
	}
	
	public enum HFBackgroundState{
		
		HFBackgroundStateOff,
		HFBackgroundStateOn
	
	}
	
	public enum HFOpponentMode{
	
		HFOpponentModeResponse,
		HFOpponentModeRequest
	
	}
	
	public enum HFDeckMode{
	
		HFDeckModePlayerCard,
		HFDeckModeOpponentCard
	}
	
	public enum HFMoveCardAnimationFinishedMode{
		
		HFPlayerMoveCardAnimationFinished,
		HFOpponentMoveAnimationFinished,
		HFAutoMoveFiftCardInLineFinished
	}

	public enum HFMenuType{
		
		HFGamesModes,
		HFMiniGames
		
	}
	
	/**
	 * toString returns display text while name() still gives the constant, so valueOf("Classic")
	 * throws IllegalArgumentException.
	 */
	public enum HFGameModes { 
		   HFClassic {
			   @Override
			   public String toString() { 
			      return "Classic"; 
			   };
		   },
		   HFFastAndFurious  {
			   @Override
			   public String toString() { 
			      return "Fast And Furious"; 
			   };
		   },
		   HFHideAndSeek {
			   @Override
			   public String toString() { 
			    return "Hide And Seek"; 
			   };
		   }; 
	};
	
	public enum HFToastType{
		
		HFGameRequest,
		HFLoginToFacebook,
		HFFeed
	}

    public enum HFTypeSettingMethod {
        HFAccount_UserAccount,
        HFSettings_Music,
        HFSettings_Effects,
        HFSettings_Vibrate,
        HFPush_DailyBouns,
        HFPush_GameInvites,
        HFPush_News,
        HFOthers_Tutorial,
        HFOthers_PokerHands,
        HFOthers_About,
        HFBooster_HighLighted,
        HFBooster_Probability
    };

    public enum HFTypeSettingsDisplay {
        HFButton,
        HFToggleButton,
        HFNone
    };
		
	public enum HFGoodsType{
		
		HFGoodsTypeMoney,
		HFGoodsTypeGold,
		HFGoodsTypeBooster
		
	}
	
	public enum HFGoodsAction{
		
		HFGoodsActionDec,
		HFGoodsActionInc
		
	}

    public enum HFGameRequestReason{
        HFGameRequestReasonNoMoney,
        HFGameRequestReasonNotAvailable,
        HFGameRequestReasonReject
    }

    /**
     * Fixed codes 2003 to 2005 are read through getValue, and they stay stable if constants are
     * reordered.
     */
    public enum HFObjectiveWinnerValue{

        HFObjectiveWinValueThree(2003),
        HFObjectiveWinValueFour(2004),
        HFObjectiveWinValueFive(2005);

        private final int value;

        private HFObjectiveWinnerValue(int num) {
            value = num;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Fixed codes 1001 to 1004 are read through getValue rather than the ordinal.
     */
    public enum HFObjectiveWinTypeValue{

        HFObjectiveWinTypeOnePair(1001),
        HFObjectiveWinTypeTwoPairs(1002),
        HFObjectiveWinTypeThreeOfKind(1003),
        HFObjectiveWinTypeStraight(1004);

        private final int value;

        private HFObjectiveWinTypeValue(int num) {
            value = num;
        }
        public int getValue() {
            return value;
        }
    }
	
}
